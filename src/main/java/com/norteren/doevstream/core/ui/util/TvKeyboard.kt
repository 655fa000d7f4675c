package com.norteren.doevstream.core.ui.util

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Opens and closes the soft keyboard for TV text fields, and classifies the keys that open it.
 */
object TvKeyboard {
    /** Opens the keyboard and resets the input session. */
    fun show(et: EditText) {
        // Focus comes first, because the input method only shows the keyboard for the focused
        // view.
        et.requestFocus()
        // Without an InputMethodManager the field just keeps focus and no keyboard appears.
        val imm = et.context.getSystemService(InputMethodManager::class.java) ?: return
        // Restarts the input session before showing the keyboard.
        imm.restartInput(et)
        // Posted so showSoftInput runs after the focus change and the input restart have been
        // processed.
        et.post { imm.showSoftInput(et, 0) }
    }

    /** Closes the keyboard. */
    fun hide(v: View) {
        // With no manager this does nothing.
        val imm = v.context.getSystemService(InputMethodManager::class.java)
        imm?.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /** Whether this is ENTER or a remote's NUMPAD_ENTER. */
    internal fun isEnter(keyCode: Int) =
        keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER

    /** Whether this is a D-pad CENTER or BUTTON_A key. */
    internal fun isOk(keyCode: Int) =
        keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A
}
