package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Dispose result of the panel registration effect: replaces the registered
 * key and focus callbacks with no-op ones.
 */
class IptvPanelRegistrationDisposable(private val registerKeys: ((String) -> Unit) -> Unit, private val registerFocus: (() -> Unit) -> Unit) : DisposableEffectResult {
    override fun dispose() {
        // No-ops replace the callbacks, so no key or focus event reaches the disposed panel.
        registerKeys(IptvTvPanelStringLambda)
        registerFocus(IptvPageThunk)
    }
}
