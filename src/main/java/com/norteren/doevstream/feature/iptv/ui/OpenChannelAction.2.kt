package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.norteren.doevstream.feature.livetv.LiveChannel

/**
 * Callback bound to one channel; passes the shared list and the zap-list and fullscreen flags to
 * openChannel.
 */
private class OpenChannelAction(
    private val channel: LiveChannel,
    private val vm: IptvViewModel,
    private val channels: State<List<LiveChannel>>,
    private val zapList: MutableState<Boolean>,
    private val fullscreen: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        openChannel(vm, channels, zapList, fullscreen, channel)
    }
}
