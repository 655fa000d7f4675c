package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.norteren.doevstream.feature.livetv.LiveChannel

internal class OpenChannelAction(
    private val vm: IptvViewModel,
    private val channel: LiveChannel,
    private val channels: State<List<LiveChannel>>,
    private val zapList: MutableState<List<LiveChannel>>,
) : Function0<Unit> {
    override fun invoke() {
        vm.open(channel)
        // Set after opening: the zap list becomes the channel list shown when the tap happened.
        zapList.value = channels.value
    }
}
