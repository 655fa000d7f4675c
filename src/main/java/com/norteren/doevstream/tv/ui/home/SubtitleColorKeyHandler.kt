/*
 * Handles key events for the subtitle colour picker as a function object that Compose can take
 * directly as an onKeyEvent handler. The constructor captures the scroll limits, the chosen index,
 * the view model, a close callback and two mutable position states. Down and Up change the visible
 * slot and the list offset in a fixed order, so that the list scrolls only once the slot is
 * locked. OK/Enter writes the colour at selectedCkIdx to the setting named by colorPickerTarget
 * and then closes the picker. Because selectedCkIdx is a fixed constructor value, the handler has
 * to be rebuilt whenever the selection changes.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.runtime.MutableState
import com.norteren.doevstream.feature.settings.SettingsViewModel
import com.norteren.doevstream.tv.ui.components.dpad

// onKeyEvent handler for the subtitle color picker. Handles D-pad
// navigation and OK/Enter; other keys return false.
internal class SubtitleColorKeyHandler(
    private val ckLockSlot: Int,
    private val ckLastValid: Int,
    private val goBackToPlaybackFromColor: () -> Unit,
    private val selectedCkIdx: Int,
    private val settingsVm: SettingsViewModel,
    private val ckSelectorSlot: MutableState<Int>,
    private val ckListOffset: MutableState<Int>,
    private val colorPickerTarget: MutableState<String>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override operator fun invoke(wrapped: androidx.compose.ui.input.key.KeyEvent) : Boolean {
                                val event = wrapped.nativeKeyEvent
                                // Only key-down is acted on; key-up events return false, so they
                                // stay unconsumed and can reach other handlers.
                                if (event.action != android.view.KeyEvent.ACTION_DOWN) return false
                                // Branches on the code that dpad returns for the raw key code, not
                                // on the raw code itself.
                                return when (dpad(event.keyCode)) {
                                    android.view.KeyEvent.KEYCODE_DPAD_DOWN  -> {
                                        when {
                                            // Advance the visible slot until
                                            // ckLockSlot, then scroll the list
                                            // up to ckLastValid.
                                            ckSelectorSlot.value < ckLockSlot -> ckSelectorSlot.value++
                                            ckListOffset.value   < ckLastValid -> ckListOffset.value++
                                        }
                                        // This returns true even when both limits are reached. For
                                        // example, with ckLockSlot 3 and ckLastValid 5, three
                                        // presses from 0/0 move the slot to 3, five more move the
                                        // offset to 5, and any later press is consumed without
                                        // effect.
                                        true
                                    }
                                    android.view.KeyEvent.KEYCODE_DPAD_UP    -> {
                                        when {
                                            // Reverse path: scroll back the
                                            // list first, then move the visible
                                            // slot up to 0.
                                            ckListOffset.value   > 0 -> ckListOffset.value--
                                            ckSelectorSlot.value > 0 -> ckSelectorSlot.value--
                                            // At the top: close the picker.
                                            else -> goBackToPlaybackFromColor()
                                        }
                                        true
                                    }
                                    android.view.KeyEvent.KEYCODE_DPAD_LEFT  -> { goBackToPlaybackFromColor(); true }
                                    // Right is consumed without effect, so focus can't leave the
                                    // picker sideways.
                                    android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> true
                                    android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                                    android.view.KeyEvent.KEYCODE_ENTER -> {
                                        // Apply the chosen colour to the field
                                        // named by colorPickerTarget, only when
                                        // selectedCkIdx is an index into
                                        // SUBTITLE_COLORS.
                                        if (selectedCkIdx < SUBTITLE_COLORS.size) {
                                        // Takes the second element of the entry's pair as an Int
                                        // colour value.
                                        val c = SUBTITLE_COLORS[selectedCkIdx].second.toInt()
                                        // A target string outside the three listed names sets
                                        // nothing, yet the picker still closes.
                                        when (colorPickerTarget.value) {
                                            "text"       -> settingsVm.setSubtitleTextColor(c)
                                            "background" -> settingsVm.setSubtitleBackgroundColor(c)
                                            "outline"    -> settingsVm.setSubtitleOutlineColor(c)
                                        }
                                        goBackToPlaybackFromColor()
                                        }
                                        // This is consumed even when selectedCkIdx is out of
                                        // range, in which case nothing is applied and the picker
                                        // stays open.
                                        true
                                    }
                                    else -> false
                                }
    }
}
