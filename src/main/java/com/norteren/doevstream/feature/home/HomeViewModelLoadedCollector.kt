package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.FlowCollector
import io.github.jan.supabase.auth.status.SessionStatus

/**
 * True only for SessionStatus.Authenticated; pending and every other state give false.
 */
class HomeViewModelLoadedCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        downstream.emit(value is SessionStatus.Authenticated)
    }
}
