package com.norteren.doevstream.feature.addons

import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.tv.ui.profile.choose
import com.norteren.doevstream.tv.ui.profile.profileSelector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class AddonRepositoryTest {

    @Test
    fun installDisableReorderAndRemoveTheStreamAddon() = runBlocking {
        StandIn.start().use { AppSupabase().use { tv ->
            val db = tv.db
            val gson = NetworkModule.provideGson()
            val service = NetworkModule.provideStremioService(
                NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson,
            )
            // CurrentProfileProvider is built on the same prefs the profile picker writes, so
            // choose below decides which profile's rows the repository reads and writes.
            val repo = AddonRepository(db.addonDao(), service, gson, CurrentProfileProvider(tv.prefs))

            // The profile picker makes the profile active and installs the default add-ons.
            tv.profileSelector().choose(RemoteWatchProfile("profile-1", "", "Ana"))
            val streams = repo.install("stremio://streams.addon.example/manifest.json").getOrThrow()
            assertEquals("org.example.standin.streams", streams.id)
            // A lambda, so each check re-reads the current list from the flow's first emission.
            val ids = { runBlocking { repo.getAll().first().map { it.id } } }
            assertEquals(listOf("com.linvo.cinemeta", "org.stremio.opensubtitlesv3", streams.id), ids())
            assertEquals("stremio://streams.addon.example/manifest.json", repo.getById(streams.id)!!.manifestUrl)

            repo.setEnabled(streams.id, false)
            repo.setEnabled("com.linvo.cinemeta", false) // the built-in one stays on
            // The stream add-on leaves the enabled list while both defaults remain.
            assertEquals(listOf("com.linvo.cinemeta", "org.stremio.opensubtitlesv3"), repo.getEnabled().first().map { it.id })

            // The two add-ons trade sort positions, moving streams ahead of opensubtitles.
            repo.swapSortOrder(streams.id, "org.stremio.opensubtitlesv3")
            assertEquals(listOf("com.linvo.cinemeta", streams.id, "org.stremio.opensubtitlesv3"), ids())

            repo.remove(streams.id)
            assertEquals(listOf("com.linvo.cinemeta", "org.stremio.opensubtitlesv3"), ids())

            assertTrue(repo.install("not a url").isFailure)
            assertTrue(repo.install("https://nothing-here.addon.example/manifest.json").isFailure)
            // Two rows remain: the failed installs added none and the removed add-on is gone.
            assertEquals(2, db.addonDao().count("profile-1"))
        } }
    }
}
