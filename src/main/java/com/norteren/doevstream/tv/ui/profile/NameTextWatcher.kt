package com.norteren.doevstream.tv.ui.profile

import android.text.Editable
import android.text.TextWatcher
import androidx.compose.runtime.MutableState

/**
 * TextWatcher che aggiorna lo stato del nome a ogni modifica del testo.
 */
internal class NameTextWatcher(
    private val currentText: MutableState<String>
) : TextWatcher {
    /**
     * Only the final text is needed, so the earlier callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        // A null Editable becomes an empty string.
        currentText.value = s?.toString() ?: ""
    }
}
