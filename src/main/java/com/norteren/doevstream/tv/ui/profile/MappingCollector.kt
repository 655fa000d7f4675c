package com.norteren.doevstream.tv.ui.profile

import kotlinx.coroutines.flow.FlowCollector
import unnamed.LoadState

class MappingCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<LoadState> {
    /**
     * Emits one Boolean per state: true only for Success, false for everything else.
     */
    override suspend fun emit(value: LoadState) {
        downstream.emit(value is LoadState.Success)
    }
}
