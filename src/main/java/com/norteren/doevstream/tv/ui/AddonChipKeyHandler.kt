/*
 * Handles key events on an add-on chip, choosing behaviour by the isReordering flag. Only key-down
 * events are acted on. Key-up events and all other keys return false, so the event keeps
 * propagating.
 */
package com.norteren.doevstream.tv.ui

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import com.norteren.doevstream.tv.ui.components.dpad

internal class AddonChipKeyHandler(
    private val isReordering: Boolean,
    private val onMoveUp: () -> Unit,
    private val onMoveDown: () -> Unit,
    private val isLast: Boolean,
    private val onDown: () -> Unit,
    private val onRight: () -> Unit,
) : (ComposeKeyEvent) -> Boolean {

    override fun invoke(event: ComposeKeyEvent): Boolean {
        // The raw key code passes through dpad before it is compared with the D-pad constants
        // below.
        val keyCode = dpad(event.nativeKeyEvent.keyCode)
        val isDown = event.nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN
        return when {
            isReordering && isDown && keyCode == AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                onMoveUp()
                true
            }
            isReordering && isDown && keyCode == AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                onMoveDown()
                true
            }
            // Outside reordering, Down is consumed only on the last chip. On any other chip it
            // returns false, so normal focus movement continues.
            !isReordering && isDown && keyCode == AndroidKeyEvent.KEYCODE_DPAD_DOWN && isLast -> {
                onDown();
                true
            }
            !isReordering && isDown && keyCode == AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                onRight();
                true
            }
            else -> false
        }
    }
}
