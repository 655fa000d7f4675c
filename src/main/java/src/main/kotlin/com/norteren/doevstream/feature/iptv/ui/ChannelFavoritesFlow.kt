package com.norteren.doevstream.feature.iptv.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChannelFavoritesFlow(
    private val upstream: Flow<List<String>>,
    private val viewModel: IptvViewModel,
    private val adult: Boolean,
    private val names: Map<String, String>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each list of favourite keys becomes the matching channels, in favourite order.
        upstream.collect { keys -> collector.emit(viewModel.byKeys(keys, adult, names)) }
    }
}
