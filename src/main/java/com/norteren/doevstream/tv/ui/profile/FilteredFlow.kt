package com.norteren.doevstream.tv.ui.profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.LoadState

class FilteredFlow(
    private val upstream: Flow<LoadState>
) : Flow<LoadState> {
    /**
     * Each collect call collects upstream again, wrapped in a new filter.
     */
    override suspend fun collect(collector: FlowCollector<LoadState>) {
        upstream.collect(FilteringCollector(collector))
    }
}
