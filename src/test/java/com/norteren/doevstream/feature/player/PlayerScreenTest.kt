package com.norteren.doevstream.feature.player

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.media3.ui.PlayerView
import com.norteren.doevstream.core.database.di.DatabaseModule
import com.norteren.doevstream.core.database.entity.WatchPositionEntity
import com.norteren.doevstream.start.Screen
import com.norteren.doevstream.tv.TvApp
import com.norteren.doevstream.tv.ui.eventually
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StandIn

/** The player as the detail page starts it, driven by the remote. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class PlayerScreenTest {

    @After
    fun close() = Screen.close()

    @Test
    fun theRemoteReachesTheAudioPanelFromTheShownControls() {
        StandIn.start().use {
            val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
                .putExtra("type", "movie").putExtra("contentId", "tt0133093").putExtra("title", "The Matrix")
                .putExtra("streamUrl", "https://streams.addon.example/none.mp4")
            val activity = Screen.launch(PlayerActivity::class.java, intent)
            // The stream fails, so the controls stay up with the remote's focus on Play.
            eventually { Screen.settle(activity); "> Play" in Screen.text(activity) }
            for (key in listOf("RIGHT", "RIGHT", "OK")) {
                Screen.press(activity, key)
                Screen.settle(activity)
            }
            val text = Screen.text(activity)
            assertTrue(text, "> Audio" in text && "No tracks available" in text)
            // One BACK closes the panel, the next leaves the player.
            Screen.press(activity, "BACK")
            Screen.settle(activity)
            assertTrue(Screen.text(activity), "No tracks available" !in Screen.text(activity) && !activity.isFinishing)
            Screen.press(activity, "BACK")
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun theStandInStreamPlaysWithTheStoredLanguagesSelected() {
        StandIn.start().use {
            val prefs = (RuntimeEnvironment.getApplication() as TvApp).appPreferences
            runBlocking { prefs.setAudioPreferredLanguage("pt"); prefs.setSubtitleLanguage("pt") }
            val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
                .putExtra("type", "movie").putExtra("contentId", "tt0133093").putExtra("title", "The Matrix")
                .putExtra("streamUrl", "https://streams.addon.example/video/sample-720p.m3u8")
            val activity = Screen.launch(PlayerActivity::class.java, intent)
            // Paused once it has played, the controls stay while the panels are read: the position has moved;
            // Audio and Subtitles list the stream's tracks.
            pauseOncePlayed(activity)
            for (key in listOf("LEFT", "LEFT", "RIGHT", "RIGHT", "OK")) { Screen.press(activity, key); Screen.settle(activity) }
            val audio = Screen.text(activity)
            assertTrue(audio, "✓ Português" in audio && "> English" in audio && "0:00 / 1:0" !in audio && "/ 1:0" in audio)
            for (key in listOf("BACK", "RIGHT", "RIGHT", "RIGHT", "OK")) { Screen.press(activity, key); Screen.settle(activity) }
            val subtitles = Screen.text(activity)
            assertTrue(subtitles, "✓ Português" in subtitles)
        }
    }

    @Test
    fun leftAndRightOnTheTrackSeekByTheStoredStep() {
        StandIn.start().use {
            runBlocking { (RuntimeEnvironment.getApplication() as TvApp).appPreferences.setSeekStepSeconds(5) }
            val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
                .putExtra("type", "movie").putExtra("contentId", "tt0133093").putExtra("title", "The Matrix")
                .putExtra("streamUrl", "https://streams.addon.example/video/sample-720p.m3u8")
            val activity = Screen.launch(PlayerActivity::class.java, intent)
            // Paused, the shown position stays put once reported (WAIT); DOWN reaches the track below the buttons,
            // an empty marked line.
            pauseOncePlayed(activity)
            for (key in listOf("WAIT", "DOWN")) { Screen.press(activity, key); Screen.settle(activity) }
            fun seconds() = Regex("(\\d+):(\\d\\d) / 1:00").find(Screen.text(activity))!!.destructured.let { (m, s) -> m.toInt() * 60 + s.toInt() }
            val before = seconds()
            val moved = listOf("RIGHT", "RIGHT", "LEFT").map { Screen.press(activity, it); Screen.settle(activity); seconds() - before }
            assertTrue("$before $moved " + Screen.text(activity), moved == listOf(5, 10, 5) && Regex("(?m)^> *$") in Screen.text(activity))
        }
    }

    @Test
    fun whenTheSavedStreamFailsTheNextOneStartsAtTheSavedPosition() {
        StandIn.start().use {
            val app = RuntimeEnvironment.getApplication() as TvApp
            // The app's own database, as its DI component opens it: the profile's stream add-on and a saved place.
            val db = DatabaseModule.provideDatabase(app)
            runBlocking {
                // Signed out: no session an earlier test stored, which this stand-in would refuse.
                app.supabase.auth.awaitInitialization()
                app.supabase.auth.clearSession()
                app.appPreferences.setActiveProfileId("p1")
                db.addonDao().insertAddon(streamAddon)
                db.watchPositionDao().upsert(WatchPositionEntity("tt0111161", 20_000L, 60_000L, profileId = "p1"))
            }
            val intent = Intent(app, PlayerActivity::class.java)
                .putExtra("type", "movie").putExtra("contentId", "tt0111161").putExtra("title", "The Shawshank Redemption")
                .putExtra("streamUrl", "https://streams.addon.example/video/sample-1080p.mp4")
            val activity = Screen.launch(PlayerActivity::class.java, intent)
            // The saved 1080p link fails after its retries; the add-on's 720p stream, once it has a length, is past 0:20.
            // (Read from the screen's player: while it plays, the shown controls hide again.)
            val player = player(activity)
            com.norteren.doevstream.feature.livetv.eventually(30_000) { player.duration > 0 }
            assertTrue("${player.currentPosition}", player.currentPosition >= 20_000)
        }
    }

    private fun find(view: View): PlayerView? = view as? PlayerView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)

    private fun player(activity: Activity) = find(activity.window.decorView)!!.player!!

    /**
     * Once the stream has played two seconds, OK leaves it paused with the controls shown: from the shown Pause,
     * or in the press that shows hidden controls (while it plays, they hide 5 s after the last key). Paused, they stay.
     */
    private fun pauseOncePlayed(activity: Activity) {
        val player = player(activity)
        com.norteren.doevstream.feature.livetv.eventually(30_000) { player.currentPosition >= 2_000 }
        eventually {
            if (player.playWhenReady) { Screen.press(activity, "OK"); Screen.settle(activity) }
            !player.playWhenReady && "> Play" in Screen.text(activity)
        }
    }
}
