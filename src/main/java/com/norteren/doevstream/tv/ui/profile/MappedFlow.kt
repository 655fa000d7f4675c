/*
 * Turns each SessionStatus from upstream into true only when it is Authenticated, and false for
 * every other status.
 */
package com.norteren.doevstream.tv.ui.profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import io.github.jan.supabase.auth.status.SessionStatus

class MappedFlow(
    private val upstream: Flow<SessionStatus>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(MappingCollector(collector))
    }
}
