/*
 * Wraps an upstream flow so that each collection routes its emissions through a
 * ChannelRowsCollector, turning every row list into a channel list for the given collector.
 */
package com.norteren.doevstream.feature.iptv.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChannelRowsFlow(
    private val upstream: Flow<Any?>,
    private val viewModel: IptvViewModel,
    private val names: Map<String, String>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(ChannelRowsCollector(collector, viewModel, names))
    }
}
