/*
 * Forwards each edit of an Android text field to onValueChange as a plain String, reporting only
 * the final text after each change.
 */
package com.norteren.doevstream.tv.ui.components

import android.text.Editable
import android.text.TextWatcher

private class PasswordValueWatcher(
    private val onValueChange: (String) -> Unit
) : TextWatcher {

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) = Unit

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) = Unit

    override fun afterTextChanged(s: Editable?) {
        // A null Editable is reported as an empty string.
        onValueChange(s?.toString().orEmpty())
    }
}
