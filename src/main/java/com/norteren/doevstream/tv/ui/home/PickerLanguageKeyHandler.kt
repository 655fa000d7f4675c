/*
 * Handles D-pad keys while the playback language picker is shown. It moves a selector over a
 * scrolling list and writes the chosen language code to settings. The visible position lives in
 * two shared states, pkSelectorSlot and pkListOffset, which are changed in place. The selected
 * index and the list bounds are plain values fixed at construction, so a new handler is needed to
 * see updated values.
 */
package com.norteren.doevstream.tv.ui.home

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent
import com.norteren.doevstream.feature.settings.SettingsViewModel
import com.norteren.doevstream.tv.ui.components.dpad
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class PickerLanguageKeyHandler(
    private val pkLockSlot: Int,
    private val pkLastValid: Int,
    private val goBackToPlayback: () -> Unit,
    private val selectedPkIdx: Int,
    private val pickerLangList: List<Pair<String, String>>,
    private val settingsVm: SettingsViewModel,
    private val pkSelectorSlot: MutableIntState,
    private val pkListOffset: MutableIntState,
    private val playbackLangTarget: MutableState<String>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent
        // Anything other than ACTION_DOWN returns false and is left to other handlers.
        if (nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
        when (dpad(nativeKeyEvent.keyCode)) {
            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                // Up scrolls the list back first, then moves the selector. Only at slot 0 with
                // offset 0 does it leave the picker.
                if (pkListOffset.intValue > 0) pkListOffset.intValue = pkListOffset.intValue - 1
                else if (pkSelectorSlot.intValue > 0) pkSelectorSlot.intValue = pkSelectorSlot.intValue - 1
                else goBackToPlayback()
                return true
            }
            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                // Down moves the selector up to pkLockSlot, then scrolls. For example, with lock
                // slot 3, slot 3, offset 0 and last valid 5, the offset becomes 1. At the end of
                // the list the key is still consumed.
                if (pkSelectorSlot.intValue < pkLockSlot) pkSelectorSlot.intValue = pkSelectorSlot.intValue + 1
                else if (pkListOffset.intValue < pkLastValid) pkListOffset.intValue = pkListOffset.intValue + 1
                return true
            }
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> { goBackToPlayback(); return true }
            AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER -> {
                // An index past the list changes nothing and keeps the picker open. The stored
                // value is the pair's second element. A target not among the four cases stores
                // nothing but still returns to playback.
                if (selectedPkIdx < pickerLangList.size) {
                    val q = pickerLangList[selectedPkIdx].second
                    when (playbackLangTarget.value) {
                        "audio_primary" -> settingsVm.setAudioPreferredLanguage(q)
                        "audio_secondary" -> settingsVm.setAudioSecondaryLanguage(q)
                        "subtitle_primary" -> settingsVm.setSubtitleLanguage(q)
                        "subtitle_secondary" -> settingsVm.setSubtitleSecondaryLanguage(q)
                    }
                    goBackToPlayback()
                }
                return true
            }
            // Right is consumed without any effect, so it is not passed on.
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> return true
        }
        return false
    }
}
