package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.FlowCollector
import io.github.jan.supabase.auth.status.SessionStatus

/**
 * Drops every SessionStatus.Initializing value and passes all other states on unchanged.
 */
class HomeViewModelSkipFilterCollector(private val downstream: FlowCollector<SessionStatus>) : FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        if (value !is SessionStatus.Initializing) {
            downstream.emit(value)
        }
    }
}
