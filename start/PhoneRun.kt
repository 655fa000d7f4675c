package com.norteren.doevstream.start

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.core.ui.theme.DoevStreamTheme
import com.norteren.doevstream.feature.detail.EpisodeDetailScreen
import com.norteren.doevstream.feature.home.HomeScreen
import com.norteren.doevstream.feature.home.MyListScreen
import com.norteren.doevstream.feature.livetv.ui.LiveTvPhonePage
import com.norteren.doevstream.tv.TvMainActivity
import com.norteren.doevstream.tv.livetv.FlavorIptv
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StandIn

/**
 * The phone screens no TV route reaches, hosted as a phone app hosts them, on a phone screen with
 * the view models the DI component builds (the app's Hilt activity gives the factory):
 * `-Dscreen=home|mylist|episode|live`. Prints the screen and writes `target/phone-<screen>.png`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneRun {

    @Test
    fun run() {
        val screen = System.getProperty("screen") ?: "home"
        StandIn.start().use {
            val activity = Screen.launch(TvMainActivity::class.java, framesByClock = true)
            activity.setContent { DoevStreamTheme { PhoneScreen(screen) } }
            Screen.settle(activity)
            println("== $screen\n" + Screen.text(activity))
            Screen.png(activity, File("target/phone-$screen.png"))
            Screen.close()
        }
    }

    @Composable
    private fun PhoneScreen(name: String) = when (name) {
        "mylist" -> MyListScreen(hiltViewModel(), onContentClick = { _, _ -> })
        "episode" -> EpisodeDetailScreen(
            "tt0903747", "Breaking Bad", 1, 1, "Pilot", null, null,
            onBack = {}, onPlay = { _, _, _, _ -> },
        )
        "live" -> LiveTvPhonePage(hiltViewModel(), FlavorIptv.liveSlots(), onOpenExternal = {}, topPadding = 0.dp)
        else -> HomeScreen(onContentClick = { _, _ -> }, model = hiltViewModel())
    }
}
