/*
 * Collects watch-history emissions and writes each value, including null, into the view model
 * state's watchHistory, replacing the previous one.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class WatchHistoryCollector(
    private val viewModel: TvDetailViewModel,
) : FlowCollector<WatchHistoryEntity?> {
    override suspend fun emit(value: WatchHistoryEntity?) {
        viewModel._state.update { it.copy(watchHistory = value) }
    }
}
