/*
 * Builds an EpisodeDetailViewModel by hand from an in-memory Room database, real preferences and
 * the network providers, all aimed at the server StandIn.start() opens, and checks the streams it
 * lists for one episode. One add-on row is written for profile "p1" while that profile is active,
 * so the profile-scoped add-on lookup finds it. The view model is then started with init and
 * polled until stream loading ends. The checks cover the kids verdict, the single add-on group,
 * the ranking of its streams and the host their URLs point to.
 */
package com.norteren.doevstream.feature.detail

import android.os.Looper
import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.RoomRatingCacheStore
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.SupabaseModule
import com.norteren.doevstream.core.supabase.SyncQueueRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class EpisodeDetailViewModelTest {

    /**
     * Polls done() for at most 30 seconds. Each round idles the main looper so work posted there
     * runs, then pauses 20 ms, which gives roughly 1500 rounds at most. The final assertTrue
     * reports a timeout instead of letting the test read a state that never settled.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun anEpisodeListsTheAddonStreamsRankedWithTheMislabelledOneLast() {
        StandIn.start().use {
            val app = RuntimeEnvironment.getApplication()
            val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).build()
            val prefs = AppPreferences(app)
            // Both writes finish before the view model exists, so its first reads of the active
            // profile and of the add-on table already see them.
            runBlocking {
                prefs.setActiveProfileId("p1")
                db.addonDao().insertAddon(
                    AddonEntity(
                        id = "org.example.standin.streams", name = "Stand-in Streams", profileId = "p1",
                        manifestUrl = "https://streams.addon.example/manifest.json",
                        manifestJson = """{"id":"org.example.standin.streams","name":"Stand-in Streams","resources":["stream"],"types":["movie","series"]}""",
                    ),
                )
            }
            val supabase = SupabaseModule.provideSupabaseClient()
            val auth = AuthRepository(supabase, db.searchHistoryDao(), prefs)
            val profiles = WatchProfileRepository(supabase, auth, SyncQueueRepository(db.pendingSyncOpDao(), supabase, auth))
            val client = NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor())
            val gson = NetworkModule.provideGson()
            val vm = EpisodeDetailViewModel(
                app, NetworkModule.provideStremioService(client, gson),
                ProfileScopedAddons(db.addonDao(), CurrentProfileProvider(prefs)),
                WatchHistoryRepository(db.watchHistoryDao(), CurrentProfileProvider(prefs)), client, prefs, profiles,
                ContentRatingRepository(NetworkModule.provideTmdbService(client, gson), RoomRatingCacheStore(db.contentRatingCacheDao())),
            )

            // Season 1, episode 1. Streams load asynchronously, so the state is read only after
            // isLoadingStreams turns false.
            vm.init("tt0903747", "Breaking Bad", 1, 1, null, "Pilot", null, null)
            waitFor { !vm.state.value.isLoadingStreams }

            val state = vm.state.value
            assertEquals(EpisodeKidsCheck.ALLOWED, state.kidsCheck)
            // single() fails if the add-on yields no group or more than one.
            val group = state.streamGroups.single()
            // The expected order puts matching episodes first, higher resolution ahead (1080p
            // before 720p), and the non-matching 2160p stream last. Only the first line of each
            // title is compared, since a title can hold several lines.
            assertEquals("Stand-in Streams", group.addonName)
            // The 2160p stream names another episode (S03E07): it goes after the right ones.
            assertEquals(
                listOf("Breaking Bad S01E01 1080p WEB", "Breaking Bad S01E01 720p WEB", "Breaking Bad S03E07 2160p WEB"),
                group.streams.map { it.title!!.lineSequence().first() },
            )
            assertTrue(group.streams.all { it.url!!.startsWith("https://streams.addon.example/video/") })
            // close is a suspend call, hence runBlocking; the client and the database are closed
            // before the server's use block ends.
            runBlocking { supabase.close() }
            db.close()
        }
    }

}
