/*
 * Checks that an add-on saved on the server for a profile reaches that profile's local add-on list
 * once AddonSyncCoordinator starts. The test signs up, creates and chooses a profile, then pushes
 * one add-on row straight through AddonSyncRepository as if from another device. It then starts
 * the coordinator and waits until the local copy carries the server's enabled flag and sort order.
 */
package com.norteren.doevstream.feature.addons

import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.network.NetworkConnectivityMonitor
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.supabase.AddonSyncRepository
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.feature.settings.eventually
import com.norteren.doevstream.tv.ui.profile.choose
import com.norteren.doevstream.tv.ui.profile.profileSelector
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class AddonSyncCoordinatorTest {

    @Test
    fun theAddonsAProfileKeepsOnTheServerReachThisDeviceOnSignIn() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, "addons-${UUID.randomUUID()}@mail.example")
                val profile = WatchProfileRepository(tv.supabase, tv.auth, tv.queue).create("Ana").getOrThrow()
                tv.profileSelector().choose(profile)
                val sync = AddonSyncRepository(tv.supabase, tv.auth, tv.queue)
                // Another device installed the stream add-on for this profile and turned it off.
                val url = "https://streams.addon.example/manifest.json"
                // enabled = false and sortOrder = 5 are the two values the local row is checked
                // for below.
                sync.pushAddon(profile.id, url, "Stand-in streams", "1.0.0", enabled = false, sortOrder = 5).getOrThrow()
                val gson = NetworkModule.provideGson()
                val stremio = NetworkModule.provideStremioService(
                    NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson,
                )
                val addons = AddonRepository(tv.db.addonDao(), stremio, gson, CurrentProfileProvider(tv.prefs))

                // The sync completes after start returns, which is why the check below polls with
                // eventually.
                AddonSyncCoordinator(addons, sync, tv.auth, tv.prefs, tv.queue, NetworkConnectivityMonitor(tv.app)).start()
                val streams = { runBlocking { addons.getAll().first().firstOrNull { it.manifestUrl == url } } }
                // isEnabled is held as an int, so 0 is the off state pushed above.
                eventually { streams()?.isEnabled == 0 }
                // Read only once the row exists; the sort order must match the pushed 5.
                assertEquals(5, streams()!!.sortOrder)
            }
        }
    }
}
