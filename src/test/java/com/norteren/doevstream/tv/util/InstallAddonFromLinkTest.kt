/*
 * Follows an add-on link from the TV's deep-link path to an installed add-on. A
 * TvDeepLinkCoordinator holds the pending URL, and a TvDeepLinkViewModel exposes it and consumes
 * it. InstallAddonViewModel then receives the URL as the "url" saved-state argument, shows a
 * preview of the manifest and installs it for profile p1.
 */
package com.norteren.doevstream.tv.util

import androidx.lifecycle.SavedStateHandle
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.supabase.AddonSyncRepository
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.feature.addons.AddonRepository
import com.norteren.doevstream.feature.addons.InstallAddonViewModel
import com.norteren.doevstream.tv.ui.eventually
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class InstallAddonFromLinkTest {

    @Test
    fun anAddonLinkOpenedOnTheTvIsPreviewedAndInstalled() = runBlocking {
        StandIn.start().use {
            AppSupabase().use { tv ->
                tv.prefs.setActiveProfileId("p1")
                val gson = NetworkModule.provideGson()
                val service = NetworkModule.provideStremioService(NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson)
                // The install model and the final getById check share this repository, which is
                // built on tv.db and the p1 profile prefs.
                val addons = AddonRepository(tv.db.addonDao(), service, gson, CurrentProfileProvider(tv.prefs))

                // The activity hands the link to the coordinator; the nav host reads it and opens
                // the install screen with it as the route's "url".
                val links = TvDeepLinkViewModel(TvDeepLinkCoordinator().apply { setPendingAddonUrl("stremio://streams.addon.example/manifest.json") })
                // The URL is copied out first, because consumeAddonUrl clears the pending value,
                // as the next assertion checks.
                val url = links.pendingAddonUrl.value!!
                links.consumeAddonUrl()
                assertNull(links.pendingAddonUrl.value)

                // The link goes in under the key "url", the argument the install screen's route
                // carries.
                val vm = InstallAddonViewModel(tv.app, SavedStateHandle(mapOf("url" to url)), addons, AddonSyncRepository(tv.supabase, tv.auth, tv.queue), tv.prefs)
                // The preview's manifest name shows that the linked manifest was fetched and
                // parsed before anything is installed.
                eventually { vm.state.value is InstallAddonViewModel.State.Preview }
                assertEquals("Stand-in Streams", (vm.state.value as InstallAddonViewModel.State.Preview).manifest.name)

                // install is called only once the Preview state is reached, and success is
                // confirmed by reading the add-on id back from the repository.
                vm.install()
                eventually { vm.state.value is InstallAddonViewModel.State.Success }
                assertNotNull(addons.getById("org.example.standin.streams"))
            }
        }
    }
}
