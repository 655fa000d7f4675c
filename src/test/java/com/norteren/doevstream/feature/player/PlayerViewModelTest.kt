/*
 * Builds PlayerViewModel from real repositories over an in-memory Room database, a Supabase client
 * and the network services. It checks four things: a position saved on pause is offered for resume
 * on the next start; a failed stream moves to the next candidate and then to an error message;
 * stored languages become track-selector parameters; and near an episode's end the next one is
 * offered, taken on end, and keeps the earlier episode's progress when played early. The view
 * model's work runs on the main looper, which waitFor pumps.
 */
package com.norteren.doevstream.feature.player

import android.os.Looper
import androidx.media3.common.C
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.room.Room
import com.norteren.doevstream.core.database.DoevDatabase
import com.norteren.doevstream.core.database.PlaybackSignals
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.database.repository.PreferredStreamSourceRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.database.repository.WatchPositionRepository
import com.norteren.doevstream.core.network.di.NetworkModule
import com.norteren.doevstream.core.network.interceptor.TraktAuthInterceptor
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.ResumePositionResolver
import com.norteren.doevstream.core.supabase.SupabaseModule
import com.norteren.doevstream.core.supabase.SyncQueueRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

/** The stand-in's stream add-on, installed for profile "p1". */
internal val streamAddon = AddonEntity(
    id = "org.example.standin.streams", name = "Stand-in Streams", profileId = "p1",
    manifestUrl = "https://streams.addon.example/manifest.json",
    manifestJson = """{"id":"org.example.standin.streams","name":"Stand-in Streams","resources":["stream"],"types":["movie","series"]}""",
)

@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest {

    private val app = RuntimeEnvironment.getApplication()
    // JUnit makes a new instance per test, so each test gets a fresh in-memory database, closed
    // after it by close.
    private val db = Room.inMemoryDatabaseBuilder(app, DoevDatabase::class.java).build()
    private val prefs = AppPreferences(app)
    private val profile = CurrentProfileProvider(prefs)
    // Every view model built by player() is handed this same history, so assertions read the rows
    // it wrote.
    private val history = WatchHistoryRepository(db.watchHistoryDao(), profile)

    @After
    fun close() = db.close()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            // idle runs main-looper work that is due without moving its clock, and the sleep
            // leaves time for background threads.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Unlike a bare loop, this makes a wait that runs out after 30 s fail the test with "timed
        // out".
        assertTrue("timed out", done())
    }

    // Each call wires a new view model and a new Supabase client and network services, but shares
    // the database, prefs, profile and history. Two calls in one test therefore share stored data
    // but no in-memory state.
    private fun player(): PlayerViewModel {
        val supabase = SupabaseModule.provideSupabaseClient()
        val auth = AuthRepository(supabase, db.searchHistoryDao(), prefs)
        val progressSync = WatchProgressSyncRepository(supabase, auth, SyncQueueRepository(db.pendingSyncOpDao(), supabase, auth))
        val positions = WatchPositionRepository(db.watchPositionDao(), profile)
        val client = NetworkModule.provideOkHttpClient(NetworkModule.provideLoggingInterceptor())
        val gson = NetworkModule.provideGson()
        return PlayerViewModel(
            app, history, positions, ResumePositionResolver(positions, progressSync, profile, auth),
            NetworkModule.provideTraktService(client, gson, "client-id", TraktAuthInterceptor()), prefs,
            ProfileScopedAddons(db.addonDao(), profile), NetworkModule.provideStremioService(client, gson), gson,
            progressSync, auth, TraktWatchedRepository(supabase), PlaybackSignals(),
            PreferredStreamSourceRepository(db.preferredStreamSourceDao(), profile),
        )
    }

    @Test
    fun thePositionIsSavedOnExitAndOfferedTheNextTime() {
        StandIn.start().use {
            runBlocking { prefs.setActiveProfileId("p1") }
            val first = player()
            first.start("series", "tt0903747", "Breaking Bad", null, 1, 2, "https://streams.addon.example/video/sample-720p.m3u8")
            shadowOf(Looper.getMainLooper()).idle()
            // Nothing is stored yet for this episode, so no resume position is offered.
            assertNull(first.state.value.resumePositionMs)
            // Reports 600_000 ms out of 2_800_000 ms, and the pause then saves it. The history
            // row's key is the id, season and episode joined by colons.
            first.onPositionChanged(600_000L, 2_800_000L)
            first.onLifecyclePause()
            waitFor { runBlocking { history.getById("tt0903747:1:2") } != null }
            assertEquals(600_000L, runBlocking { history.getAll().first() }.single().progressMs)

            // A second view model for the same episode, started with no URL, reads the saved
            // 600_000 ms back as its resume offer.
            val again = player()
            again.start("series", "tt0903747", "Breaking Bad", null, 1, 2, null)
            waitFor { again.state.value.resumePositionMs != null }
            assertEquals(600_000L, again.state.value.resumePositionMs)
        }
    }

    @Test
    fun aFailingStreamFailsOverToTheNextCandidate() {
        StandIn.start().use {
            runBlocking {
                prefs.setActiveProfileId("p1")
                db.addonDao().insertAddon(streamAddon)
            }
            val vm = player()
            val first = "https://streams.addon.example/video/sample-1080p.mp4"
            vm.start("movie", "tt0111161", "The Shawshank Redemption", null, 0, 0, first)
            // A report about a stream the player already left is ignored.
            vm.onStreamFailed("https://elsewhere.example/old.mp4")
            shadowOf(Looper.getMainLooper()).idle()
            // After the looper has run, currentUrl is still the started link.
            assertEquals(first, vm.state.value.currentUrl)

            vm.onStreamFailed(first)
            // Failing the current link makes the view model move to the installed streamAddon's
            // 720p link.
            waitFor { vm.state.value.currentUrl != first }
            assertEquals("https://streams.addon.example/video/sample-720p.m3u8", vm.state.value.currentUrl)
            // The first candidate carries that same 720p link with the add-on's name, and the test
            // fails it next.
            val candidate = runBlocking { vm.streamCandidates.first() }
            assertEquals(StreamCandidate("https://streams.addon.example/video/sample-720p.m3u8", "Stand-in Streams"), candidate)

            // With no stream left the player says so in words, not by the key.
            vm.onStreamFailed(candidate.url)
            waitFor { vm.state.value.error != null }
            assertEquals("None of the streams could be played.", vm.state.value.error)
        }
    }

    @Test
    fun theStoredLanguagesBecomeTheTrackPreferencesAndOffDisablesSubtitles() = runBlocking {
        prefs.setAudioPreferredLanguage("pt"); prefs.setAudioSecondaryLanguage("en")
        prefs.setSubtitleLanguage("pt"); prefs.setSubtitleSecondaryLanguage("")
        val base = DefaultTrackSelector.Parameters.Builder().build()
        // The audio list keeps primary then secondary, giving pt then en, while the text list
        // holds pt alone and text tracks stay enabled.
        val chosen = player().trackSelection(base)
        assertEquals(listOf("pt", "en"), chosen.preferredAudioLanguages)
        assertEquals(listOf("pt"), chosen.preferredTextLanguages)
        assertFalse(C.TRACK_TYPE_TEXT in chosen.disabledTrackTypes)
        // After subtitles are set to off, a new view model built from the same prefs adds the text
        // track type to the disabled set.
        prefs.setSubtitleLanguage("off")
        assertTrue(C.TRACK_TYPE_TEXT in player().trackSelection(base).disabledTrackTypes)
    }

    @Test
    fun nearTheEndOfAnEpisodeTheNextOneIsOfferedAndAutoplayed() {
        StandIn.start().use {
            runBlocking { prefs.setActiveProfileId("p1"); db.addonDao().insertAddon(streamAddon) }
            val vm = player()
            vm.start("series", "tt0903747", "Breaking Bad", null, 1, 1, "https://streams.addon.example/video/sample-2160p.mp4")
            vm.onPositionChanged(60_000L, 2_800_000L)
            shadowOf(Looper.getMainLooper()).idle()
            // At 60_000 ms of 2_800_000 ms, no next episode is offered.
            assertNull(vm.state.value.upNext)

            // The "next" popup's 30 seconds before the end: S1E2 from the show's meta, with its stream.
            vm.onPositionChanged(2_780_000L, 2_800_000L)
            // 2_780_000 is 20 s before the 2_800_000 end, inside the 30 s window, so upNext fills
            // with season 1, episode 2 and the add-on's 720p link.
            waitFor { vm.state.value.upNext != null }
            val next = vm.state.value.upNext!!
            assertEquals(listOf(1, 2, "https://streams.addon.example/video/sample-720p.m3u8"), listOf(next.season, next.episode, next.url))

            // On end, the offer is cleared, the same episode is emitted on nextEpisode, and
            // progressKey moves to S1E2.
            vm.onPlaybackEnded()
            waitFor { vm.state.value.upNext == null }
            assertEquals(next, runBlocking { vm.nextEpisode.first() })
            assertEquals("tt0903747:1:2", vm.progressKey)

            // "Play next" keeps where S1E2 got to before S1E3 starts.
            vm.onPositionChanged(2_780_000L, 2_800_000L)
            waitFor { vm.state.value.upNext != null }
            vm.playNext()
            // The wait passes only once the S1E2 history row holds 2_780_000 ms, the position
            // reported just before playNext.
            waitFor { runBlocking { history.getById("tt0903747:1:2") }?.progressMs == 2_780_000L }
        }
    }
}
