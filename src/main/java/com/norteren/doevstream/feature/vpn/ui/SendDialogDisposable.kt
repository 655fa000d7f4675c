/*
 * Wraps a handoff view model so that disposing a Compose effect calls its dismissSend.
 */
package com.norteren.doevstream.feature.vpn.ui

import androidx.compose.runtime.DisposableEffectResult
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel

private class SendDialogDisposable(private val model: IptvHandoffViewModel) : DisposableEffectResult {
    override fun dispose() = model.dismissSend()
}
