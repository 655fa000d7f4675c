/*
 * Sets the input type, IME action, length cap and digits-only flag for each mode: Search is
 * unbounded text without suggestions, Pin is four hidden digits.
 */
package com.norteren.doevstream.tv.ui.search

import android.view.inputmethod.EditorInfo

internal enum class RemoteInputKind(
    val inputType: Int,
    val imeAction: Int,
    val maxLength: Int,
    val digitsOnly: Boolean,
) {
    Search(EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS, EditorInfo.IME_ACTION_SEARCH, Int.MAX_VALUE, false),
    Pin(EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD, EditorInfo.IME_ACTION_DONE, 4, true),
}
