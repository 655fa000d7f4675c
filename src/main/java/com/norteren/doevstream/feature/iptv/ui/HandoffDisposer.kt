/*
 * Calls dismissSend on the handoff view model when the owning disposable effect leaves composition
 * or restarts.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.DisposableEffectResult
import com.norteren.doevstream.feature.iptv.handoff.IptvHandoffViewModel

private class HandoffDisposer(
    private val handoffViewModel: IptvHandoffViewModel,
) : DisposableEffectResult {

    override fun dispose() {
        handoffViewModel.dismissSend()
    }
}
