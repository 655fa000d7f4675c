/*
 * Moves focus to the confirm button when DPAD_RIGHT is pressed down and consumes that event. Every
 * other key, and key-up, returns false so default handling runs.
 */
package com.norteren.doevstream.tv.ui.home

import android.view.KeyEvent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import com.norteren.doevstream.tv.ui.components.dpad

/**
 * TV Compose Remove Dialog — KEYCODE_DPAD_RIGHT → Confirm butonuna focus verir.
 */
internal class CwRemoveDialogConfirmKey(private val confirmFR: FocusRequester) :
    (ComposeKeyEvent) -> Boolean {
    override fun invoke(event: ComposeKeyEvent): Boolean =
        if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
            dpad(event.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_RIGHT
        ) {
            // Focus failures are ignored, so the right press is still consumed.
            try { confirmFR.requestFocus() } catch (e: Exception) {}
            true
        } else false
}
