/*
 * Drives DetailViewModel end to end against the server from StandIn.start, with every dependency
 * built by hand in the Detail helper. The first three tests sign up, create a profile, make it
 * active and add the stream add-on for it before calling load. Each test polls state with
 * eventually, since loading, sync and trailer lookup finish after the calls return. Covered are a
 * movie's meta and ranked streams, a kids profile kept from an unrated title, My List and
 * watched-episode sync to Supabase and Trakt, and trailer lookup and playback through
 * TrailerViewModel.
 */
package com.norteren.doevstream.feature.detail

import androidx.lifecycle.SavedStateHandle
import com.norteren.doevstream.core.database.RoomRatingCacheStore
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.network.ContentLocalizationRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.di.ApiKeysModule
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.network.standInTmdb
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.core.supabase.MyListSyncRepository
import com.norteren.doevstream.core.supabase.TrailerFailureRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.feature.settings.SettingsApp
import com.norteren.doevstream.feature.detail.trailer.TrailerExtractor
import com.norteren.doevstream.feature.settings.eventually
import com.norteren.doevstream.tv.trailer.NewPipeDownloaderImpl
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import okhttp3.OkHttpClient
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.schabi.newpipe.extractor.NewPipe
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class DetailViewModelTest {

    /**
     * Builds the add-on row for a given profile; its manifest lists only the stream resource for
     * movie and series types.
     */
    private fun streams(profileId: String) = AddonEntity(
        profileId = profileId, id = "org.example.standin.streams", name = "Stand-in Streams",
        manifestUrl = "https://streams.addon.example/manifest.json",
        manifestJson = """{"id":"org.example.standin.streams","name":"Stand-in Streams","resources":["stream"],"types":["movie","series"]}""",
    )

    /** The detail view model joined as DaggerTvApp_HiltComponents_SingletonC joins it. */
    private class Detail(val tv: AppSupabase) {
        // SettingsApp supplies the profile repository and Trakt client the view model shares with
        // the tests, so profiles created and Trakt links made through it are the ones the view
        // model sees.
        val settings = SettingsApp(tv)
        val client = NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor())
        val gson = NetworkModule.provideGson()
        // The same instance feeds ContentLocalizationRepository and ContentRatingRepository below.
        val tmdb = standInTmdb()
        val myList = MyListRepository(tv.db.myListDao(), CurrentProfileProvider(tv.prefs))
        val myListSync = MyListSyncRepository(tv.supabase, tv.auth, tv.queue)
        val watched = TraktWatchedRepository(tv.supabase)
        // Arguments follow the DetailViewModel constructor's order, so a new dependency there must
        // be added here in the same position.
        val vm = DetailViewModel(
            tv.app, NetworkModule.provideStremioService(client, gson),
            ProfileScopedAddons(tv.db.addonDao(), CurrentProfileProvider(tv.prefs)), myList, gson,
            ApiKeysModule.provideYoutubeApiKey(), ApiKeysModule.provideTmdbApiKey(), myListSync, tv.auth, tv.prefs,
            ContentLocalizationRepository(tmdb), settings.profiles, watched, settings.trakt,
            ContentRatingRepository(tmdb, RoomRatingCacheStore(tv.db.contentRatingCacheDao())),
        )
    }

    @Test
    fun aMovieOpensWithCinemetaMetaAndItsStreamsRanked() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, "detail-${UUID.randomUUID()}@mail.example")
                val d = Detail(tv)
                val ana = d.settings.profiles.create("Ana").getOrThrow()
                // Made active before the add-on row is inserted for it and before load runs.
                tv.prefs.setActiveProfileId(ana.id)
                // The stream add-on serves no meta: the title comes from Cinemeta directly.
                tv.db.addonDao().insertAddon(streams(ana.id))

                d.vm.load("movie", "movie/tt0111161")
                // Waits for meta, the end of stream loading and at least one group; meta alone
                // could arrive before the streams.
                eventually { d.vm.state.value.meta != null && !d.vm.state.value.streamsLoading && d.vm.state.value.streamGroups.isNotEmpty() }

                val state = d.vm.state.value
                assertEquals("The Shawshank Redemption", state.meta!!.name)
                assertNull(state.error)
                val group = state.streamGroups.single()
                assertEquals("Stand-in Streams", group.addonName)
                // Only each title's first line is compared; the order shows 1080p ranked ahead of
                // 720p.
                assertEquals(
                    listOf("The Shawshank Redemption 1994 1080p BluRay x264", "The Shawshank Redemption 1994 720p WEB"),
                    group.streams.map { it.title!!.lineSequence().first() },
                )
            }
        }
    }

    @Test
    fun aKidsProfileIsKeptFromATitleNoSourceKnows() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, "detail-${UUID.randomUUID()}@mail.example")
                val d = Detail(tv)
                // Same setup as the first test, except the active profile is a kids profile aged
                // 7.
                val leo = d.settings.profiles.create("Leo", isKids = true, kidsAge = 7).getOrThrow()
                tv.prefs.setActiveProfileId(leo.id)
                tv.db.addonDao().insertAddon(streams(leo.id))

                // No add-on, Cinemeta or TMDB has meta or a rating for it: the title is blocked, with no streams.
                d.vm.load("movie", "movie/tt0000001")
                // Both loading flags must settle first, so the error is read only after meta and
                // streams have both finished.
                eventually { !d.vm.state.value.loading && !d.vm.state.value.streamsLoading }
                assertEquals("This title isn't available for this profile.", d.vm.state.value.error)
                // No stream groups, even though the stream add-on is installed for this profile.
                assertTrue(d.vm.state.value.streamGroups.isEmpty())
            }
        }
    }

    @Test
    fun myListAndAWatchedEpisodeFromDetailSyncToSupabaseAndTrakt() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                tv.signedUp(server, "detail-${UUID.randomUUID()}@mail.example")
                val d = Detail(tv)
                val ana = d.settings.profiles.create("Ana").getOrThrow()
                tv.prefs.setActiveProfileId(ana.id)
                // Link Trakt for the profile the way Settings does.
                val settings = d.settings.settingsViewModel()
                // Trakt auth completes asynchronously; waiting for isConnected before loading
                // means the later watchlist and history writes have a linked account.
                settings.startTraktAuth()
                eventually { settings.traktAuth.value.isConnected }

                // The type passed in is "tv shows", yet meta.type reads series below, so the type
                // comes from the loaded meta.
                d.vm.load("tv shows", "series/tt0903747")
                eventually { d.vm.state.value.meta?.videos?.isNotEmpty() == true }
                assertEquals("series", d.vm.state.value.meta!!.type)

                // My List: local at once, then the profile's Supabase row and the Trakt watchlist.
                val item = ContentItem(id = "tt0903747", type = "series", name = "Breaking Bad")
                d.vm.toggleMyList(item)
                // Waits on both the local flag and the Trakt watchlist, which update at different
                // times.
                eventually { d.vm.state.value.isInMyList && server.trakt.watchlist.isNotEmpty() }
                assertNotNull(runBlocking { d.myList.getById("tt0903747") })
                // pullAll reads the profile's rows from Supabase, confirming the remote copy and
                // not the local one.
                assertEquals(listOf("tt0903747"), d.myListSync.pullAll(ana.id).getOrThrow().map { it.contentId })

                // An episode marked watched counts in its season, reaches Supabase and Trakt.
                val pilot = d.vm.state.value.meta!!.videos!!.first { it.season == 1 && it.episode == 1 }
                // watchedProgress is read without eventually, so the season count must update
                // before toggleEpisodeWatched returns: 1 watched of all season-1 videos.
                d.vm.toggleEpisodeWatched(pilot)
                val season1 = d.vm.state.value.meta!!.videos!!.count { it.season == 1 }
                assertEquals(SeasonProgress(1, season1), d.vm.state.value.watchedProgress[1])
                // History entries take the form kind:show id:season:episode.
                eventually { "episode:tt0903747:1:1" in server.trakt.history }
                // getForShow reads the profile's watched rows for the show from Supabase.
                assertTrue(runBlocking { d.watched.getForShow(ana.id, "tt0903747") }.any { it.season == 1 && it.episode == 1 })

                // Removing from My List clears the remote row too.
                d.vm.toggleMyList(item)
                eventually { !d.vm.state.value.isInMyList && server.trakt.watchlist.isEmpty() }
                // Polled on its own, since the Supabase delete can land after the local and Trakt
                // changes.
                eventually { runBlocking { d.myListSync.pullAll(ana.id).getOrThrow().isEmpty() } }
            }
        }
    }

    @Test
    fun theTrailerDetailFindsPlaysFromItsYouTubePage() = runBlocking {
        StandIn.start().use { server ->
            AppSupabase().use { tv ->
                NewPipe.init(NewPipeDownloaderImpl(OkHttpClient()))
                tv.signedUp(server, "detail-${UUID.randomUUID()}@mail.example")
                val d = Detail(tv)
                val trailer = TrailerViewModel(
                    SavedStateHandle(), TrailerExtractor(), TrailerFailureRepository(tv.supabase), tv.prefs, d.settings.profiles, tv.app,
                )
                d.vm.load("movie", "movie/tt0111161")
                eventually { d.vm.state.value.meta != null }

                // searchTrailer takes the title and year; trailerYouTubeIds then holds the ids
                // that play tries below.
                d.vm.searchTrailer("The Shawshank Redemption", "1994")
                eventually { !d.vm.state.value.isSearchingTrailer }
                assertEquals("stndTrlr001", d.vm.state.value.trailerYouTubeId)

                // play gets the whole id list plus the title id; video and audio come back as
                // separate URLs.
                trailer.play(d.vm.state.value.trailerYouTubeIds, "tt0111161")
                eventually { trailer.state.value.videoUrl != null }
                assertTrue(trailer.state.value.videoUrl!!.contains("id=stndTrlr001&itag=137"))
                assertTrue(trailer.state.value.audioUrl!!.contains("id=stndTrlr001&itag=140"))

                // None of the ids plays: the error shows.
                trailer.play(listOf("noSuchVideo"), "tt0111161")
                eventually { trailer.state.value.error != null }
                assertEquals("No trailer found.", trailer.state.value.error)
            }
        }
    }
}
