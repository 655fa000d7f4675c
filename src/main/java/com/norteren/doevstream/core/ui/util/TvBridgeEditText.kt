package com.norteren.doevstream.core.ui.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText

/**
 * EditText bridging a native field to Compose on TV. It has two modes:
 *
 * - Passive: the field is NOT focusable, so it neither takes focus nor shows
 *   the keyboard. A tap opens the keyboard.
 * - Active: after [openKeyboard] the field is focusable and the keyboard is
 *   shown. [closeKeyboard], or Back while focused, returns it to passive mode.
 */
@SuppressLint("AppCompatCustomView")
class TvBridgeEditText(context: Context) : EditText(context) {
    /** Called when the field returns to passive mode after the keyboard is closed. */
    var onKeyboardClosed: () -> Unit = {}

    /** Compose's mirror of the text. */
    var mirror: String = ""

    /**
     * Starts passive: focus never raises the keyboard, and the field cannot take focus until
     * openKeyboard runs.
     */
    init {
        showSoftInputOnFocus = false
        isFocusable = false
        isFocusableInTouchMode = false
    }

    /** Shows the keyboard: the field becomes focusable and requests focus. */
    fun openKeyboard() {
        // Must become focusable first, because TvKeyboard.show requests focus and a non-focusable
        // view cannot take it.
        isFocusable = true
        isFocusableInTouchMode = true
        TvKeyboard.show(this)
    }

    /** Hides the keyboard and returns the field to passive mode. */
    fun closeKeyboard() {
        TvKeyboard.hide(this)
        // Release is posted, so onKeyboardClosed and the loss of focusability happen after this
        // call returns.
        post { release() }
    }

    /**
     * Returns to passive mode: calls [onKeyboardClosed] and makes the field
     * not focusable again.
     */
    private fun release() {
        onKeyboardClosed()
        isFocusable = false
        isFocusableInTouchMode = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Passive mode: a tap opens the keyboard.
        if (!isFocusable) {
            // All touches are consumed while passive. Only ACTION_UP opens, so each tap opens the
            // keyboard once.
            if (event.action == MotionEvent.ACTION_UP) openKeyboard()
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Release runs only on the Back key-up while focused.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
            event.action == KeyEvent.ACTION_UP &&
            isFocused
        ) post { release() }
        // Back is not consumed, so the IME and the system still handle it normally.
        return super.onKeyPreIme(keyCode, event)
    }
}
