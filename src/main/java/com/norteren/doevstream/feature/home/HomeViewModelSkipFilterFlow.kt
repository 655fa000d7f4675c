/*
 * Wraps a session status flow so its collector receives every status except Initializing,
 * unchanged and in upstream order.
 */
package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import io.github.jan.supabase.auth.status.SessionStatus

class HomeViewModelSkipFilterFlow(private val upstream: Flow<SessionStatus>) : Flow<SessionStatus> {
    override suspend fun collect(collector: FlowCollector<SessionStatus>) {
        upstream.collect(HomeViewModelSkipFilterCollector(collector))
    }
}
