/*
 * On a DPAD_LEFT key-down, moves focus to column 5 of the keyboard row held in kbPos and consumes
 * the event.
 */
package com.norteren.doevstream.tv.ui.home

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import com.norteren.doevstream.tv.ui.components.dpad

/**
 * TV Addons Overlay tuş delegesi — DPAD_LEFT'e basınca geçerli satırın 5 numaralı sütununa focus verir.
 */
internal class AddonsKeyLeftFocusListener(
    private val keyFRs: List<List<FocusRequester>>,
    private val kbPos: MutableState<KbPos>,
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(event: ComposeKeyEvent): Boolean =
        if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
            dpad(event.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            // A row without a column 5, or a requester that is not attached, throws; the exception
            // is swallowed and the key still counts as handled.
            try { keyFRs[kbPos.value.row][5].requestFocus() } catch (e: Exception) {}
            true
        } else false
}
