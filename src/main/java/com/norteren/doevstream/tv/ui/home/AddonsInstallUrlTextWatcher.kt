/*
 * Forwards edits of a native text field to the view model's installUrl. It skips the push when the
 * text already matches the state, so state-driven updates to the field are not sent back.
 */
package com.norteren.doevstream.tv.ui.home

import android.text.Editable
import android.text.TextWatcher
import com.norteren.doevstream.feature.addons.AddonManagerViewModel

/**
 * Metin değişikliklerini ViewModel'e push eder; değer aynıysa atlar.
 */
internal class AddonsInstallUrlTextWatcher(private val viewModel: AddonManagerViewModel) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val newValue = s?.toString() ?: ""
        if (newValue != viewModel.state.value.installUrl) viewModel.onInstallUrlChange(newValue)
    }
}
