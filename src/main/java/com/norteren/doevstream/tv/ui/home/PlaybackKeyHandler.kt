/*
 * Handles D-pad keys on the playback settings list. It moves a selector over the rows, steps or
 * toggles the selected setting, and opens the language and subtitle color pickers. Row position
 * lives in the shared pbSelectorSlot and pbListOffset states, and their sum is the row number
 * checked against pbSkip. Row actions key off selectedPbIdx, and current setting values are plain
 * constructor values, so changes go out only through SettingsViewModel calls. Opening a color
 * picker writes the target and cylinder position into shared state, then switches openPanel and
 * asks for focus after a delay.
 */
package com.norteren.doevstream.tv.ui.home

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent
import com.norteren.doevstream.feature.settings.SettingsViewModel
import com.norteren.doevstream.tv.ui.components.PanelType
import com.norteren.doevstream.tv.ui.components.dpad
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class PlaybackKeyHandler(
    private val pbLockSlot: Int,
    private val pbLastValid: Int,
    private val pbSkip: Set<Int>,
    private val goBackToSettingsFromPlayback: () -> Unit,
    private val selectedPbIdx: Int,
    private val settingsVm: SettingsViewModel,
    private val defaultPlayer: String,
    private val seekStepSeconds: Int,
    private val nextPopupSeconds: Int,
    private val autoplayCountdownSeconds: Int,
    private val subtitleTextSizePercent: Int,
    private val subtitleVerticalOffsetPercent: Int,
    private val videoDecoderMode: String,
    private val autoplayNext: Boolean,
    private val autoplayPreviews: Boolean,
    private val preferLanguageStreams: Boolean,
    private val openPicker: (String) -> Unit,
    private val subtitleBold: Boolean,
    private val coroutineScope: CoroutineScope,
    private val tunnelingEnabled: Boolean,
    private val frameRateMatching: Boolean,
    private val pbSelectorSlot: MutableIntState,
    private val pbListOffset: MutableIntState,
    private val colorPickerTarget: MutableState<String>,
    private val ckSelectorSlot: MutableIntState,
    private val ckListOffset: MutableIntState,
    private val openPanel: MutableState<PanelType>,
    private val colorCylinderFR: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent
        // Only ACTION_DOWN is handled; anything else returns false for other handlers.
        if (nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
        when (dpad(nativeKeyEvent.keyCode)) {
            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                // Works on local copies and writes back once, so a move that exits to settings
                // leaves the stored position unchanged. For example, with slot 2, offset 0 and
                // pbSkip {1}, the first step reaches row 1, which is skipped, and the second stops
                // at row 0.
                var si = pbSelectorSlot.intValue; var li = pbListOffset.intValue
                // Шагаем вверх, пропуская строки из pbSkip; с самого верха - назад в настройки.
                do { if (li > 0) li-- else if (si > 0) si-- else { goBackToSettingsFromPlayback(); return true } } while (si + li in pbSkip)
                pbSelectorSlot.intValue = si; pbListOffset.intValue = li; return true
            }
            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                // Once the slot is at pbLockSlot and the offset at pbLastValid, the break ends the
                // loop and the key is still consumed.
                var si = pbSelectorSlot.intValue; var li = pbListOffset.intValue
                // Шагаем вниз, пропуская строки из pbSkip; в конце списка остаёмся на месте.
                do { if (si < pbLockSlot) si++ else if (li < pbLastValid) li++ else break } while (si + li in pbSkip)
                pbSelectorSlot.intValue = si; pbListOffset.intValue = li; return true
            }
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left steps the selected value down to a floor. Rows without a left action return
                // to settings instead.
                when (selectedPbIdx) {
                    1 -> settingsVm.setDefaultPlayer(if (defaultPlayer == "exoplayer") "external" else "exoplayer")
                    // For example, a seek step of 3 gives 2, which is raised back to 3.
                    4 -> settingsVm.setSeekStepSeconds((seekStepSeconds - 1).let { if (it < 3) 3 else it })
                    // Values above 10 drop by 10 but not below 10, and 10 or less turns the popup
                    // off with 0. So 25 gives 15, then 10, then 0.
                    5 -> settingsVm.setNextPopupSeconds(if (nextPopupSeconds > 10) (nextPopupSeconds - 10).let { if (it < 10) 10 else it } else 0)
                    6 -> settingsVm.setAutoplayCountdownSeconds((autoplayCountdownSeconds - 1).let { if (it < 2) 2 else it })
                    13 -> settingsVm.setSubtitleTextSizePercent((subtitleTextSizePercent - 10).let { if (it < 50) 50 else it })
                    14 -> settingsVm.setSubtitleVerticalOffsetPercent((subtitleVerticalOffsetPercent - 5).let { if (it < 0) 0 else it })
                    22 -> settingsVm.setVideoDecoderMode(if (videoDecoderMode == "hardware") "software" else "hardware")
                    else -> { goBackToSettingsFromPlayback(); return true }
                }; return true
            }
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Right mirrors Left with upper limits, and other rows ignore it rather than
                // navigating.
                when (selectedPbIdx) {
                    1 -> settingsVm.setDefaultPlayer(if (defaultPlayer == "exoplayer") "external" else "exoplayer")
                    4 -> settingsVm.setSeekStepSeconds((seekStepSeconds + 1).let { if (it > 30) 30 else it })
                    // From 0 the popup comes back at 10; otherwise it rises by 10 up to 300, so
                    // 295 gives 300.
                    5 -> settingsVm.setNextPopupSeconds(if (nextPopupSeconds == 0) 10 else (nextPopupSeconds + 10).let { if (it > 300) 300 else it })
                    6 -> settingsVm.setAutoplayCountdownSeconds((autoplayCountdownSeconds + 1).let { if (it > 60) 60 else it })
                    13 -> settingsVm.setSubtitleTextSizePercent((subtitleTextSizePercent + 10).let { if (it > 200) 200 else it })
                    14 -> settingsVm.setSubtitleVerticalOffsetPercent((subtitleVerticalOffsetPercent + 5).let { if (it > 40) 40 else it })
                    22 -> settingsVm.setVideoDecoderMode(if (videoDecoderMode == "hardware") "software" else "hardware")
                    else -> Unit
                }
                return true
            }
            AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER -> {
                // Rows not listed do nothing, but the key is still consumed.
                when (selectedPbIdx) {
                    1 -> settingsVm.setDefaultPlayer(if (defaultPlayer == "exoplayer") "external" else "exoplayer")
                    2 -> settingsVm.setAutoplayNext(!autoplayNext)
                    3 -> settingsVm.setAutoplayPreviews(!autoplayPreviews)
                    // These target strings are the same ones PickerLanguageKeyHandler matches when
                    // it stores the chosen language.
                    8 -> openPicker("audio_primary")
                    9 -> openPicker("audio_secondary")
                    11 -> openPicker("subtitle_primary")
                    12 -> openPicker("subtitle_secondary")
                    15 -> settingsVm.setSubtitleBold(!subtitleBold)
                    // Each color row resets the cylinder to slot 0 and offset 0, so the picker
                    // opens at the top. It also switches openPanel before focusing;
                    // focusPickerCylinderAfterDelay waits 150 ms and swallows any exception from
                    // requestFocus.
                    16 -> {
                        // Открываем color picker модалку в PB-режиме, target=text.
                        colorPickerTarget.value = "text"
                        ckSelectorSlot.intValue = 0; ckListOffset.intValue = 0
                        openPanel.value = PanelType.SubtitleColorPicker
                        // Launched in the scope so the wait does not block key handling.
                        coroutineScope.launch { focusPickerCylinderAfterDelay(colorCylinderFR) }
                    }
                    17 -> {
                        colorPickerTarget.value = "background"
                        ckSelectorSlot.intValue = 0; ckListOffset.intValue = 0
                        openPanel.value = PanelType.SubtitleColorPicker
                        coroutineScope.launch { focusPickerCylinderAfterDelay(colorCylinderFR) }
                    }
                    18 -> {
                        colorPickerTarget.value = "outline"
                        ckSelectorSlot.intValue = 0; ckListOffset.intValue = 0
                        openPanel.value = PanelType.SubtitleColorPicker
                        coroutineScope.launch { focusPickerCylinderAfterDelay(colorCylinderFR) }
                    }
                    20 -> settingsVm.setTunnelingEnabled(!tunnelingEnabled)
                    21 -> settingsVm.setFrameRateMatching(!frameRateMatching)
                    22 -> settingsVm.setVideoDecoderMode(if (videoDecoderMode == "hardware") "software" else "hardware")
                    24 -> settingsVm.setPreferLanguageStreams(!preferLanguageStreams)
                }
                return true
            }
        }
        // Codes not matched above return false and pass on to other handlers.
        return false
    }
}
