package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.LoadState

class HomeViewModelLoadedFlow(private val upstream: Flow<LoadState>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits one Boolean per upstream state, even when it repeats the last one.
        upstream.collect(HomeViewModelLoadedCollector(collector))
    }
}
