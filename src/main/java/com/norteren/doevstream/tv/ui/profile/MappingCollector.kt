/*
 * Emits one Boolean per incoming status: true for Authenticated, false otherwise, so repeated
 * statuses yield repeated values.
 */
package com.norteren.doevstream.tv.ui.profile

import kotlinx.coroutines.flow.FlowCollector
import io.github.jan.supabase.auth.status.SessionStatus

class MappingCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        downstream.emit(value is SessionStatus.Authenticated)
    }
}
