package com.norteren.doevstream.tv.ui.profile

import kotlinx.coroutines.flow.FlowCollector
import unnamed.LoadState

class FilteringCollector(
    private val downstream: FlowCollector<LoadState>
) : FlowCollector<LoadState> {
    /**
     * Loading states are dropped; every other LoadState passes through unchanged.
     */
    override suspend fun emit(value: LoadState) {
        if (value !is LoadState.Loading) downstream.emit(value)
    }
}
