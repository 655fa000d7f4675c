package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.LoadState

class HomeViewModelSkipFilterFlow(private val upstream: Flow<LoadState>) : Flow<LoadState> {
    override suspend fun collect(collector: FlowCollector<LoadState>) {
        // Each collect wraps its own collector, so pending states never reach callers.
        upstream.collect(HomeViewModelSkipFilterCollector(collector))
    }
}
