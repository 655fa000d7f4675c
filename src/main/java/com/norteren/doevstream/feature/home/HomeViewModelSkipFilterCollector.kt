package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.LoadState
import unnamed.LoadStatePending

/**
 * Drops every LoadStatePending value and passes all other states on unchanged.
 */
class HomeViewModelSkipFilterCollector(private val downstream: FlowCollector<LoadState>) : FlowCollector<LoadState> {
    override suspend fun emit(value: LoadState) {
        if (value !is LoadStatePending) {
            downstream.emit(value)
        }
    }
}
