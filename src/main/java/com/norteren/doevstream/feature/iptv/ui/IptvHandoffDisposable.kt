package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.DisposableEffectResult
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel

/**
 * Dispose result of the handoff effect: stops receiving, dismisses sending
 * and reports the keyboard as wanted again.
 */
class IptvHandoffDisposable(
    private val handoff: IptvHandoffViewModel,
    private val onKeyboardWanted: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        // Both directions of the handoff stop before the keyboard is reported as wanted again.
        handoff.cancelReceive()
        handoff.dismissSend()
        // Always true on dispose, whatever state the handoff left behind.
        onKeyboardWanted(true)
    }
}
