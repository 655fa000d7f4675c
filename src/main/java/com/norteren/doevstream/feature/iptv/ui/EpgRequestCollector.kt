/*
 * Maps each emitted list of row indices to channel keys and hands them to vm.requestEpg.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.State
import com.norteren.doevstream.feature.livetv.LiveChannel
import kotlinx.coroutines.flow.FlowCollector

internal class EpgRequestCollector(
    private val vm: IptvViewModel,
    private val channels: State<List<LiveChannel>>,
) : FlowCollector<List<Int>> {

    override suspend fun emit(value: List<Int>) {
        val keys =
            value.mapNotNull {
                // getOrNull drops indices beyond the current channel list instead of throwing.
                channels.value.getOrNull(it)?.key
            }
        vm.requestEpg(keys)
    }
}
