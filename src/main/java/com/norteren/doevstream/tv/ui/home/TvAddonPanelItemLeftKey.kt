/*
 * Calls onKeyLeft on a DPAD_LEFT key-down and reports it as handled. Key-up of the same press, and
 * all other keys, return false.
 */
package com.norteren.doevstream.tv.ui.home

import android.view.KeyEvent
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import com.norteren.doevstream.tv.ui.components.dpad

/** TV Compose Addon paneli (tek kart) — KEYCODE_DPAD_LEFT → onKeyLeft çağrılır. */
internal class TvAddonPanelItemLeftKey(private val onKeyLeft: () -> Unit) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(event: ComposeKeyEvent): Boolean =
        if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
            dpad(event.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_LEFT
        ) {
            // onKeyLeft runs before true is returned, once per press.
            onKeyLeft(); true
        } else false
}
