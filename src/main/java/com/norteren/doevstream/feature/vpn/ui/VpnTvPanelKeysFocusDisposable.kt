package com.norteren.doevstream.feature.vpn.ui

import androidx.compose.runtime.DisposableEffectResult

/** On dispose, replaces the panel's key and focus handlers with no-ops. */
class VpnTvPanelKeysFocusDisposable(
    private val registerKeys: ((String) -> Unit) -> Unit,
    private val registerFocus: (() -> Unit) -> Unit,
) : DisposableEffectResult {
    /**
     * Swapping in no-ops drops the disposed panel's handlers, so none outlive it.
     */
    override fun dispose() { registerKeys(VpnTvPanelUnregisterKeys); registerFocus(VpnTvPanelUnregisterFocus) }
}
