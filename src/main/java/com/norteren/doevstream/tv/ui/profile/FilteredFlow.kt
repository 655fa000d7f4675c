/*
 * Wraps a SessionStatus flow so that each collection collects upstream afresh through a
 * FilteringCollector, which drops Initializing values.
 */
package com.norteren.doevstream.tv.ui.profile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import io.github.jan.supabase.auth.status.SessionStatus

class FilteredFlow(
    private val upstream: Flow<SessionStatus>
) : Flow<SessionStatus> {
    override suspend fun collect(collector: FlowCollector<SessionStatus>) {
        upstream.collect(FilteringCollector(collector))
    }
}
