/*
 * Captures a channel with the view model, the premium callback and the shared state holders, then
 * forwards them all to `openChannel` when invoked.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel

private class OpenChannelAction(
    private val ch: LiveChannel,
    private val vm: LiveGuideViewModel,
    private val onOpenPremium: (LiveChannel) -> Unit,
    private val channels: State<List<LiveChannel>>,
    private val zapList: MutableState<List<LiveChannel>>,
    private val fullscreen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The holders themselves are passed rather than their values, so `openChannel` sees
        // whatever they contain when the action runs, not when it was created.
        openChannel(vm, onOpenPremium, channels, zapList, fullscreen, ch)
    }
}
