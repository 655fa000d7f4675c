/*
 * Watches the index of the grid's last visible item and asks the view model for more browse
 * results as the list end comes near. This happens only while the query is blank. It suspends
 * while collecting, so it runs until its coroutine is cancelled.
 */
package com.norteren.doevstream.tv.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.tv.ui.search.TvSearchUiState
import com.norteren.doevstream.tv.ui.search.TvSearchViewModel

private suspend fun observeBrowseLoadMore(
    gridState: LazyGridState,
    gridItems: List<ContentItem>,
    viewModel: TvSearchViewModel,
    state: State<TvSearchUiState>,
) {
    snapshotFlow {
        gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    }
        .collect { lastVisible ->
            val s = state.value
            // Skips the request during a search, while a load is already running, when no more
            // pages exist, or while the list is empty.
            if (s.query.isBlank() && !s.isLoadingMoreBrowse && s.hasMoreBrowse && gridItems.isNotEmpty()) {
                // With 40 items, a last visible index of 32 gives 40, which is at least 40, so it
                // loads more.
                if (lastVisible + 8 >= gridItems.size) {
                    viewModel.loadMoreBrowse()
                }
            }
        }
}
