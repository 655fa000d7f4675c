/*
 * Exercises the TV detail view model, wired from the same repositories and network services as the
 * app's Hilt component. Its dependencies sit over AppSupabase's database, preferences and auth,
 * with the StandIn server answering Cinemeta, TMDB, the stream add-on and Supabase. Each test
 * loads a title and then waits with eventually, which runs the main looper, for the state the view
 * model fills in on its own scope. The tests cover the episodes and add-on streams panels and
 * finding the latest episode watched. They also cover replaying the saved stream, and clearing
 * saved positions both here and in synced progress.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.database.RoomRatingCacheStore
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.database.repository.WatchPositionRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.network.standInTmdb
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.MyListSyncRepository
import com.norteren.doevstream.core.supabase.ResumePositionResolver
import com.norteren.doevstream.core.supabase.TrailerFailureRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import com.norteren.doevstream.feature.addons.AddonRepository
import com.norteren.doevstream.feature.settings.SettingsApp
import com.norteren.doevstream.feature.settings.eventually
import com.norteren.doevstream.tv.trailer.TrailerExtractor
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class TvDetailViewModelTest {

    /** The TV detail view model joined as DaggerTvApp_HiltComponents_SingletonC joins it. */
    private class TvDetail(val tv: AppSupabase) {
        /**
         * SettingsApp provides the trakt and profiles objects, so the several constructor
         * arguments that take them share one instance.
         */
        val settings = SettingsApp(tv)
        val current = CurrentProfileProvider(tv.prefs)
        /**
         * The client comes from NetworkModule, so requests pass through the same interceptors the
         * app installs.
         */
        val client = NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor())
        val gson = NetworkModule.provideGson()
        val service = NetworkModule.provideStremioService(client, gson)
        val tmdb = standInTmdb()
        val history = WatchHistoryRepository(tv.db.watchHistoryDao(), current)
        val positions = WatchPositionRepository(tv.db.watchPositionDao(), current)
        val progressSync = WatchProgressSyncRepository(tv.supabase, tv.auth, tv.queue)
        /**
         * The resolver combines local positions with synced progress for the current profile. The
         * tests call it directly to see where playback would resume.
         */
        val resume = ResumePositionResolver(positions, progressSync, current, tv.auth)
        val vm = TvDetailViewModel(
            ProfileScopedAddons(tv.db.addonDao(), current),
            resume,
            history, MyListRepository(tv.db.myListDao(), current), service, tmdb, gson, settings.trakt,
            TraktWatchedRepository(tv.supabase), tv.prefs, TrailerExtractor(), MyListSyncRepository(tv.supabase, tv.auth, tv.queue),
            tv.auth, ActiveProfileLanguage(settings.profiles, tv.prefs), TrailerFailureRepository(tv.supabase),
            AddonRepository(tv.db.addonDao(), service, gson, current), settings.profiles,
            ContentRatingRepository(tmdb, RoomRatingCacheStore(tv.db.contentRatingCacheDao())),
        )
        /**
         * Fetches the title's metadata from the Cinemeta URL. The !! fails the test at this point
         * if the response has no meta.
         */
        fun meta(type: String, id: String) = runBlocking { service.getMeta("https://v3-cinemeta.strem.io/meta/$type/$id.json").meta!! }
    }

    private suspend fun TvDetail.withStreamAddon() {
        // The add-on row below carries profileId p1, the same id that is made active here.
        tv.prefs.setActiveProfileId("p1")
        // The manifest declares only the "stream" resource, for movie and series. The add-on
        // therefore offers streams and nothing else.
        tv.db.addonDao().insertAddon(
            AddonEntity(
                profileId = "p1", id = "org.example.standin.streams", name = "Stand-in Streams",
                manifestUrl = "https://streams.addon.example/manifest.json",
                manifestJson = """{"id":"org.example.standin.streams","name":"Stand-in Streams","resources":["stream"],"types":["movie","series"]}""",
            ),
        )
    }

    @Test
    fun aTitleOpensWithItsSeasonsAndAnAddonsStreamsPanel() = runBlocking {
        StandIn.start().use {
            AppSupabase().use { tv ->
                val d = TvDetail(tv)
                d.withStreamAddon()

                // Seasons and episodes of a series.
                val show = d.meta("series", "tt0903747")
                // The show's meta is fetched first, because openEpisodes takes the full meta
                // object and not just its id.
                d.vm.loadForContent("series", show.id)
                d.vm.openEpisodes(show)
                val episodes = d.vm.state.value.activePanel as TvDetailViewModel.PanelContent.EpisodesPanel
                // The episodes panel opens on season 1.
                assertEquals(1, episodes.selectedSeason)
                assertTrue(episodes.allVideos.any { it.season == 1 && it.episode == 1 })
                // The show's providers arrive before the next title opens.
                eventually { d.vm.state.value.watchProviders.isNotEmpty() }

                // A movie: its cast, watch providers and title from TMDB; its streams from the add-on chip, ranked.
                d.vm.loadForContent("movie", "tt0111161")
                eventually { d.vm.state.value.watchProviders.isNotEmpty() }
                // The watch providers, cast and localized name all come from TMDB's answer for
                // tt0111161, with the cast kept in the order it was given.
                assertEquals(listOf("Max"), d.vm.state.value.watchProviders.map { it.name })
                assertEquals(listOf("Tim Robbins", "Morgan Freeman", "Bob Gunton"), d.vm.state.value.cast.map { it.name })
                assertEquals("The Shawshank Redemption", d.vm.state.value.localizedName)
                eventually { d.vm.state.value.streamAddons.isNotEmpty() }
                // single() requires exactly one add-on chip offering streams, which is the one
                // inserted above.
                d.vm.openAddonStreams(d.vm.state.value.streamAddons.single())
                // as? keeps the wait going while some other panel is showing. isLoading false
                // means the add-on's streams have arrived.
                eventually { (d.vm.state.value.activePanel as? TvDetailViewModel.PanelContent.AddonStreams)?.isLoading == false }
                val panel = d.vm.state.value.activePanel as TvDetailViewModel.PanelContent.AddonStreams
                assertEquals("Stand-in Streams", panel.addonName)
                // A stream title may run over several lines, so only the first line is compared.
                // The 1080p stream is expected to rank above the 720p one.
                assertEquals(
                    listOf("The Shawshank Redemption 1994 1080p BluRay x264", "The Shawshank Redemption 1994 720p WEB"),
                    panel.streams.map { it.title!!.lineSequence().first() },
                )
            }
        }
    }

    @Test
    fun aShowFindsItsLatestEpisodeWatchedOnThisTv() = runBlocking {
        StandIn.start().use {
            AppSupabase().use { tv ->
                val d = TvDetail(tv)
                tv.prefs.setActiveProfileId("p1")
                // S1E1 pulled from another device under the show's id; S1E2 played here later, under its episode id.
                tv.db.watchHistoryDao().insertAll(listOf("tt0903747" to 1, "tt0903747:1:2" to 2).map { (id, e) ->
                    WatchHistoryEntity(id = id, type = "series", title = "Breaking Bad", progressMs = 30_000L, season = 1, episode = e, lastWatchedAt = e * 1_000L, profileId = "p1")
                })
                d.vm.loadForContent("series", "tt0903747")
                // Episode 2 wins on lastWatchedAt even though the two rows are keyed in different
                // forms.
                eventually { d.vm.state.value.watchHistory?.episode == 2 }
            }
        }
    }

    @Test
    fun continueReplaysTheStreamLeftOff() = runBlocking {
        StandIn.start().use {
            AppSupabase().use { tv ->
                val d = TvDetail(tv)
                d.withStreamAddon()
                val url = "https://streams.addon.example/video/sample-720p.mp4"
                // The saved row holds the stream URL and a position of 600_000 ms out of 8_520_000
                // ms, under p1, which withStreamAddon made active.
                tv.db.watchHistoryDao().insertAll(
                    listOf(WatchHistoryEntity(id = "tt0111161", type = "movie", title = "The Shawshank Redemption",
                        progressMs = 600_000L, durationMs = 8_520_000L, streamUrl = url, profileId = "p1")),
                )
                d.vm.loadForContent("movie", "tt0111161")
                eventually { d.vm.state.value.watchHistory != null }
                assertEquals(600_000L, d.vm.state.value.watchHistory!!.progressMs)

                var played: TvDetailViewModel.StreamToPlay? = null
                // The collector starts on Unconfined before play is called, so the emitted event
                // is not missed. first() takes a single event, and the job is cancelled after the
                // wait.
                val job = launch(Dispatchers.Unconfined) { played = d.vm.playEvent.first() }
                // hasProgress = true asks to continue from the saved point, not to pick a stream
                // again.
                d.vm.play(d.meta("movie", "tt0111161"), hasProgress = true)
                eventually { played != null }
                job.cancel()
                // The URL played is the streamUrl saved in history.
                assertEquals(url, played!!.url)
            }
        }
    }

    @Test
    fun startFromBeginningDropsTheSavedPositionHereAndInTheSyncedProgress() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                val d = TvDetail(tv)
                // The account is signed in so that the progress push below reaches Supabase.
                tv.signedUp(server, "start.over@mail.example")
                tv.prefs.setActiveProfileId("p1")
                d.positions.save("tt0111161", 600_000L, 8_520_000L)
                // The same position is saved locally and pushed as synced progress. getOrThrow
                // fails the test if the push fails.
                d.progressSync.push("p1", "tt0111161", "movie", null, null, 600_000L, 8_520_000L, false).getOrThrow()
                d.vm.loadForContent("movie", "tt0111161")

                d.vm.playFromStart(d.meta("movie", "tt0111161"), null, isSeries = false)
                // resolve returns null only once neither the local position nor the synced one is
                // left.
                eventually { runBlocking { d.resume.resolve("tt0111161", isMovie = true) } == null }

                // A show with no episode picked starts its latest episode over, under that episode's id.
                tv.db.watchHistoryDao().insertAll(listOf(WatchHistoryEntity(id = "tt0903747:1:2", type = "series", title = "Breaking Bad",
                    progressMs = 600_000L, season = 1, episode = 2, profileId = "p1")))
                // The position is saved under the episode id, the same id the history row uses.
                d.positions.save("tt0903747:1:2", 600_000L, 2_800_000L)
                d.vm.loadForContent("series", "tt0903747")
                eventually { d.vm.state.value.watchHistory != null }
                // With a null episode and isSeries = true, the view model picks the latest watched
                // episode from the loaded history.
                d.vm.playFromStart(d.meta("series", "tt0903747"), null, isSeries = true)
                // The saved position for "tt0903747:1:2" must be gone once the episode starts
                // over.
                eventually { runBlocking { d.positions.get("tt0903747:1:2") } == null }
            }
        }
    }
}
