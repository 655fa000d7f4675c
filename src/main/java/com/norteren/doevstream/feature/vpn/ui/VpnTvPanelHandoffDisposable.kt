/*
 * On dispose, cancels the IPTV handoff's receive, dismisses its send, then passes true to
 * onKeyboardWanted so the keyboard is wanted again.
 */
package com.norteren.doevstream.feature.vpn.ui

import androidx.compose.runtime.DisposableEffectResult
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel

class VpnTvPanelHandoffDisposable(
    private val handoffViewModel: IptvHandoffViewModel,
    private val onKeyboardWanted: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() { handoffViewModel.cancelReceive(); handoffViewModel.dismissSend(); onKeyboardWanted(true) }
}
