package com.norteren.doevstream.tv.ui.home

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.norteren.doevstream.core.supabase.AppSupabase
import com.norteren.doevstream.feature.settings.SettingsApp
import com.norteren.doevstream.tv.ui.components.PanelType
import com.norteren.doevstream.tv.ui.eventually
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandIn

@RunWith(RobolectricTestRunner::class)
class PlaybackSettingsPanelTest {

    @Test
    fun theRemoteMovesThroughThePlaybackListAndChangesItsSettings() = runBlocking {
        StandIn.start().use {
            AppSupabase().use { tv ->
                val vm = SettingsApp(tv).settingsViewModel()
                // The list as the home side panel shows it: headings at 0, 7, 10, 19 and 23.
                val slot = mutableIntStateOf(1)
                val offset = mutableIntStateOf(0)
                var picker = ""
                var backToSettings = false
                fun press(code: Int) {
                    val s = vm.uiState.value
                    PlaybackKeyHandler(
                        5, 19, setOf(0, 7, 10, 19, 23), { backToSettings = true }, slot.intValue + offset.intValue, vm,
                        s.defaultPlayer, s.seekStepSeconds, s.nextPopupSeconds, s.autoplayCountdownSeconds,
                        s.subtitleTextSizePercent, s.subtitleVerticalOffsetPercent, s.videoDecoderMode,
                        s.autoplayNext, s.autoplayPreviews, s.preferLanguageStreams, { picker = it }, s.subtitleBold, this,
                        s.tunnelingEnabled, s.frameRateMatching, slot, offset, mutableStateOf("text"),
                        mutableIntStateOf(0), mutableIntStateOf(0), mutableStateOf(PanelType.Playback), FocusRequester(),
                    )(KeyEvent(AndroidKeyEvent(AndroidKeyEvent.ACTION_DOWN, code)))
                }

                // Down to the seek step; right raises it by a second, and it is stored.
                val step = tv.prefs.seekStepSeconds.first()
                eventually { vm.uiState.value.seekStepSeconds == step }
                repeat(3) { press(AndroidKeyEvent.KEYCODE_DPAD_DOWN) }
                press(AndroidKeyEvent.KEYCODE_DPAD_RIGHT)
                eventually { runBlocking { tv.prefs.seekStepSeconds.first() } == step + 1 }
                // OK on autoplay of the next episode (two rows up) turns it off.
                repeat(2) { press(AndroidKeyEvent.KEYCODE_DPAD_UP) }
                press(AndroidKeyEvent.KEYCODE_DPAD_CENTER)
                eventually { vm.uiState.value.autoplayNext == false }

                // Down past the Audio heading lands on the preferred audio language, which opens
                // the language picker; Left there, with nothing to adjust, goes back to the list.
                repeat(5) { press(AndroidKeyEvent.KEYCODE_DPAD_DOWN) }
                assertEquals(8, slot.intValue + offset.intValue)
                press(AndroidKeyEvent.KEYCODE_DPAD_CENTER)
                assertEquals("audio_primary", picker)
                press(AndroidKeyEvent.KEYCODE_DPAD_LEFT)
                assertTrue(backToSettings)
            }
        }
    }
}
