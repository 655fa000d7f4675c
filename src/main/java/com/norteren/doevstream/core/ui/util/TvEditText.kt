package com.norteren.doevstream.core.ui.util

import android.content.Context
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText

/**
 * EditText whose keyboard is opened through [TvKeyboard].
 */
open class TvEditText(context: Context) : EditText(context) {
    init {
        // Focus alone doesn't show the keyboard; it is opened through TvKeyboard
        showSoftInputOnFocus = false
    }

    /** Whether the event opens the keyboard: OK, and Enter only over an empty field. */
    private fun opens(keyCode: Int): Boolean =
        TvKeyboard.isOk(keyCode) ||
                (TvKeyboard.isEnter(keyCode) && text.isNullOrEmpty())

    /**
     * The key-down is consumed too, so the default handler never acts on a key that opens the
     * keyboard. Enter over a non-empty field still reaches super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes the keys that open the keyboard
        return opens(keyCode) || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Opens the keyboard on OK, and on Enter too when the field is empty.
        if (!opens(keyCode)) return super.onKeyUp(keyCode, event)
        TvKeyboard.show(this)
        return true
    }

    /**
     * Every tap release opens the keyboard, not only the first one.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A tap opens the keyboard once the touch has been handled
        val consumed = super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            // Posted so the keyboard opens after super has finished handling the touch.
            post { TvKeyboard.show(this) }
        }
        return consumed
    }
}
