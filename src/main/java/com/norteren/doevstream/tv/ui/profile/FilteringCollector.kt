package com.norteren.doevstream.tv.ui.profile

import kotlinx.coroutines.flow.FlowCollector
import io.github.jan.supabase.auth.status.SessionStatus

class FilteringCollector(
    private val downstream: FlowCollector<SessionStatus>
) : FlowCollector<SessionStatus> {
    /**
     * Loading states are dropped; every other SessionStatus passes through unchanged.
     */
    override suspend fun emit(value: SessionStatus) {
        if (value !is SessionStatus.Initializing) downstream.emit(value)
    }
}
