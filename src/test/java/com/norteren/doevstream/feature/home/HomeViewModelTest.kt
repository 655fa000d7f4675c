/*
 * Tests HomeViewModel end to end against the server StandIn.start() opens. It covers continue
 * watching, catalog rows and paging, kids filtering, progress pulled from the cloud and the
 * two-way Trakt sync. withHome signs up a new account, creates and chooses one profile (a kids
 * profile when an age is given) and hands a Home bundle to the test. Each test seeds local
 * history, the server's Trakt data or My List before building the view model. Results are awaited
 * with eventually, and cancelOnMain stops every view model afterwards.
 */
package com.norteren.doevstream.feature.home

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.PlaybackSignals
import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.ContentLocalizationRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.RatingCacheEntry
import com.norteren.doevstream.core.network.RatingCacheStore
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.network.standInTmdb
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.CwExclusionRepository
import com.norteren.doevstream.core.supabase.MyListSyncRepository
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import com.norteren.doevstream.feature.settings.SettingsApp
import com.norteren.doevstream.feature.settings.eventually
import com.norteren.doevstream.tv.ui.profile.choose
import com.norteren.doevstream.tv.ui.profile.profileSelector
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

/**
 * Cancels [models] and runs the main looper a moment: a preference write they started waits for
 * the main looper, and would hold the preferences of every later test if no one ran it.
 */
internal fun cancelOnMain(models: List<ViewModel>) {
    // Cancelling first stops new work from starting.
    models.forEach { it.viewModelScope.cancel() }
    // Ten rounds give 500 ms of looper time and about 200 ms of real waiting. Posts that arrive
    // from other threads between rounds also get run.
    repeat(10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {

    /**
     * Loads nothing and discards saves, so ratings never carry over between tests.
     */
    private object NoStore : RatingCacheStore {
        override suspend fun loadAll() = emptyList<RatingCacheEntry>()
        override suspend fun save(entry: RatingCacheEntry) {}
    }

    /** The home of one installation, joined as DaggerTvApp_HiltComponents_SingletonC joins it. */
    private class Home(val server: StandIn, val tv: AppSupabase, val settings: SettingsApp, val profile: RemoteWatchProfile) {
        val current = CurrentProfileProvider(tv.prefs)
        val history = WatchHistoryRepository(tv.db.watchHistoryDao(), current)
        val myList = MyListRepository(tv.db.myListDao(), current)
        val mirror = TraktWatchedRepository(tv.supabase)
        /**
         * View models built by viewModel() collect here for cancelOnMain.
         */
        val models = mutableListOf<ViewModel>()

        /** Links the active profile to the stand-in's Trakt user by device code. */
        suspend fun linkTrakt() {
            // Polling uses the code from the first request. A failure in either step fails the
            // test through getOrThrow.
            settings.trakt.pollForToken(settings.trakt.requestDeviceCode().getOrThrow()).getOrThrow()
        }

        /**
         * Each call builds fresh TMDB, Stremio and catalog objects but shares history, My List and
         * prefs with the rest of Home. The tests seed their data before calling it.
         */
        suspend fun viewModel(): HomeViewModel {
            val tmdb = standInTmdb()
            val gson = NetworkModule.provideGson()
            val stremio = NetworkModule.provideStremioService(
                NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor()), gson,
            )
            val catalog = CatalogRepository(tv.db.addonDao(), tv.db.catalogCacheDao(), tv.db.homeRowCacheDao(), tv.db.metaCacheDao(), stremio, gson, current)
            // Arguments are positional and must follow the constructor's order.
            return HomeViewModel(
                tv.app, catalog, SeriesRepository(), tmdb, history, myList, tv.prefs, settings.traktService,
                WatchProgressSyncRepository(tv.supabase, tv.auth, tv.queue), MyListSyncRepository(tv.supabase, tv.auth, tv.queue),
                settings.traktLinks, settings.settingsSync, tv.auth, settings.coordinator, settings.profiles,
                ContentLocalizationRepository(tmdb), mirror, CwExclusionRepository(tv.supabase), settings.trakt,
                ContentRatingRepository(tmdb, NoStore), PlaybackSignals(), TraktSyncMarks(tv.app),
            ).also { models += it }
        }

        /**
         * lastWatchedAt = 2_000 - i makes the first pair the most recent (2000, then 1999). Each
         * entry stands at 600_000 of 8_000_000 ms, 7.5 percent, and is stored under the profile's
         * id.
         */
        fun watching(vararg titles: Pair<String, String>) = runBlocking {
            history.applyBatch(titles.mapIndexed { i, (id, title) ->
                WatchHistoryEntity(id = id, type = "movie", title = title, progressMs = 600_000, durationMs = 8_000_000,
                    lastWatchedAt = 2_000L - i, profileId = profile.id)
            }, emptyList())
        }
    }

    /** A new account with one active profile (a kids profile of [kidsAge] when given). */
    private fun withHome(kidsAge: Int? = null, block: suspend (Home) -> Unit) = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, "home-${UUID.randomUUID()}@mail.example")
                val settings = SettingsApp(tv)
                // isKids follows whether an age was given.
                val profile = settings.profiles.create("Ana", isKids = kidsAge != null, kidsAge = kidsAge).getOrThrow()
                settings.profiles.list().getOrThrow()
                tv.profileSelector(settings.profiles).choose(profile)
                val home = Home(server, tv, settings, profile)
                // Cancellation runs even when the test body fails.
                try { block(home) } finally { cancelOnMain(home.models) }
            }
        }
    }

    @Test
    fun aTitleRemovedFromContinueWatchingLeavesItAndComesBackWhenRestored() = withHome { home ->
        home.watching("tt0111161" to "The Shawshank Redemption", "tt0133093" to "The Matrix")
        val vm = home.viewModel()
        val cwIds = { vm.continueWatching.value.map { it.id } }

        // Waits for both continue watching and the catalog rows, so the rows check below does not
        // race the load.
        eventually { cwIds().size == 2 && vm.state.value.rows.isNotEmpty() }
        // Newest first, matching the seeded lastWatchedAt values.
        assertEquals(listOf("tt0111161", "tt0133093"), cwIds())
        assertTrue(vm.state.value.rows.any { it.title == "Trending Movies" })

        // The excluded title leaves the list while the other stays.
        vm.excludeFromCw("tt0111161")
        eventually { cwIds() == listOf("tt0133093") }

        vm.restoreToCw("tt0111161")
        eventually { cwIds().size == 2 }
        // The restored title comes back ahead of the other, in its original place.
        assertEquals(listOf("tt0111161", "tt0133093"), cwIds())
    }

    @Test
    fun aChosenProfileTakesTheProgressAnotherDeviceLeftInTheCloud() = withHome { home ->
        WatchProgressSyncRepository(home.tv.supabase, home.tv.auth, home.tv.queue)
            .push(home.profile.id, "tt0816692", "movie", null, null, 1_200_000, 10_140_000, finished = false).getOrThrow()
        val vm = home.viewModel()

        eventually { vm.continueWatching.value.map { it.id } == listOf("tt0816692") }
        // The view model copied the cloud progress into local history, not only into its list.
        assertEquals(1_200_000L, runBlocking { home.history.getById("tt0816692") }?.progressMs)
    }

    @Test
    fun loadMoreAddsTheNextPageOfARowAfterItsItems() = withHome { home ->
        val vm = home.viewModel()
        val trending = { vm.state.value.rows.firstOrNull { it.title == "Trending Movies" }?.items.orEmpty() }
        // The first page of the row holds 5 items.
        eventually { trending().size == 5 }
        val firstPage = trending().map { it.id }

        vm.loadMoreForRow("Trending Movies")
        eventually { trending().size == 7 }
        // take(5) checks that the new page is appended after the first page, not placed ahead of
        // it.
        assertEquals(firstPage, trending().map { it.id }.take(5))
    }

    @Test
    fun aKidsProfileGetsTheKidsRowsAndOnlyKidSafeTitlesToContinue() = withHome(kidsAge = 6) { home ->
        home.watching("tt0111161" to "The Shawshank Redemption", "tt0114709" to "Toy Story")
        val vm = home.viewModel()

        // Waits for both the kids row and continue watching, since they load separately.
        eventually { vm.state.value.rows.any { it.title == "Kids Movies" && it.items.isNotEmpty() } && vm.continueWatching.value.isNotEmpty() }
        // Of the two titles in history, only the one that passes the age-6 check is offered to
        // continue.
        assertEquals(listOf("tt0114709"), vm.continueWatching.value.map { it.id })
        assertTrue("tt0114709" in vm.state.value.rows.first { it.title == "Kids Movies" }.items.map { it.id })
        // The other title appears in no row at all.
        assertFalse(vm.state.value.rows.any { row -> row.items.any { it.id == "tt0111161" } })
    }

    @Test
    fun aProfileLinkedToTraktGetsItsRecentlyWatchedRowAndWhatItFinishedThereLeavesContinueWatching() = withHome { home ->
        home.server.trakt.history["movie:tt0133093"] = "2024-05-01T10:00:00.000Z"
        home.server.trakt.history["episode:tt0903747:1:2"] = "2024-05-02T10:00:00.000Z"
        home.watching("tt0111161" to "The Shawshank Redemption", "tt0133093" to "The Matrix")
        home.linkTrakt()
        val vm = home.viewModel()

        eventually { vm.traktHistory.value.isNotEmpty() }
        // Newest first, so the episode precedes the movie.
        assertEquals(listOf("tt0903747:1:2", "tt0133093"), vm.traktHistory.value.map { it.id })
        // The movie finished on Trakt is removed from local history, while the one Trakt never saw
        // stays.
        eventually { runBlocking { home.history.getById("tt0133093") } == null }
        assertTrue(runBlocking { home.history.getById("tt0111161") } != null)
    }

    @Test
    fun aTraktSyncMirrorsTheWatchedEpisodesAndTheWatchlistBothWays() = withHome { home ->
        home.server.trakt.history["episode:tt0903747:1:2"] = "2024-05-02T10:00:00.000Z"
        // A watchlist entry on the server that the app does not have yet.
        home.server.trakt.watchlist += "movie:tt0468569"
        home.myList.add(MyListEntity("tt1375666", "movie", "Inception", null, null, null, 2010))
        home.linkTrakt()
        val vm = home.viewModel()

        eventually { vm.myList.value.any { it.id == "tt0468569" } }
        // The pulled entry gets its name filled in from the title's metadata.
        assertEquals("The Dark Knight", vm.myList.value.first { it.id == "tt0468569" }.name)
        // The local My List entry is pushed to the server's watchlist, which is read while holding
        // the server object's lock.
        eventually { synchronized(home.server.trakt) { "movie:tt1375666" in home.server.trakt.watchlist } }
        // The watched episode from Trakt is mirrored as season 1, episode 2 under the series id.
        eventually { runBlocking { home.mirror.getAllWatchedEpisodes(home.profile.id) }["tt0903747"] == setOf(1 to 2) }
    }
}
