/*
 * Immutable state for a see-all list that starts empty, loading and able to load more, without
 * error.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.ui.model.ContentItem

data class SeeAllUiState(
    val items: List<ContentItem> = emptyList(),
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val canLoadMore: Boolean = true,
    val error: String? = null,
)
