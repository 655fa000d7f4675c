package com.norteren.doevstream.feature.livetv

import com.norteren.doevstream.feature.livetv.catalog.LiveCatalog

/** Maps the catalog to app channels, emitting an empty list while no catalog is loaded. */
private class AppChannelsFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<LiveCatalog?>,
    private val viewModel: LiveGuideViewModel,
) : kotlinx.coroutines.flow.Flow<List<LiveChannel>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<LiveChannel>>) {
        // Every new catalog rebuilds the channel list; a null emitted later resets it to empty.
        upstream.collect { catalog ->
            collector.emit(catalog?.let { viewModel.buildAppChannels(it) } ?: emptyList())
        }
    }
}
