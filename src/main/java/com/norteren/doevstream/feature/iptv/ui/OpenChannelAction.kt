/*
 * Click action that opens a channel through the view model and records the current channel list as
 * the zap list.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.norteren.doevstream.feature.livetv.LiveChannel

internal class OpenChannelAction(
    private val vm: IptvViewModel,
    private val channel: LiveChannel,
    private val channels: State<List<LiveChannel>>,
    private val zapList: MutableState<List<LiveChannel>>,
    private val fullscreen: MutableState<Boolean>? = null,
) : Function0<Unit> {
    override fun invoke() {
        vm.open(channel)
        // Later replacements of channels.value don't reach the zap list until the next open.
        zapList.value = channels.value
        // Where the page keeps a fullscreen flag, opening a channel goes fullscreen.
        fullscreen?.value = true
    }
}
