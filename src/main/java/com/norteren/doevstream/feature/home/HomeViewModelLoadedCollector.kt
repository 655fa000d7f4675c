package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.LoadState
import unnamed.LoadStateLoaded

/**
 * True only for LoadStateLoaded; pending and every other state give false.
 */
class HomeViewModelLoadedCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<LoadState> {
    override suspend fun emit(value: LoadState) {
        downstream.emit(value is LoadStateLoaded)
    }
}
