/*
 * Casts each upstream emission to a list of ChannelRow, maps every row in order through the view
 * model's toChannel extension with the names map, and forwards the resulting list downstream.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.iptv.data.ChannelRow
import kotlinx.coroutines.flow.FlowCollector

class ChannelRowsCollector<T>(
    private val downstream: FlowCollector<Any?>,
    private val viewModel: IptvViewModel,
    private val names: Map<String, String>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as List<ChannelRow>).map { r -> with(viewModel) { r.toChannel(names) } })
    }
}
