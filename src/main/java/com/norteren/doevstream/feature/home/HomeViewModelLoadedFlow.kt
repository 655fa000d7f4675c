/*
 * Maps a session status flow to booleans: true for each Authenticated status and false for every
 * other status.
 */
package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import io.github.jan.supabase.auth.status.SessionStatus

class HomeViewModelLoadedFlow(private val upstream: Flow<SessionStatus>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(HomeViewModelLoadedCollector(collector))
    }
}
