/*
 * Flattens each home UI state into one list of hero items and row items, with each id kept only
 * once.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HomeStateMapFlow(
    private val `$receiver`: Flow<HomeUiState>,
) : Flow<List<ContentItem>> {

    override suspend fun collect(collector: FlowCollector<List<ContentItem>>): Unit {
        // Each collect call subscribes to the state flow anew, so the mapping runs once per
        // collector.
        `$receiver`.collect(HomeStateMapCollector(collector))
    }
}
