package com.norteren.doevstream.tv.ui.search

import com.norteren.doevstream.core.network.LocalizedContent
import com.norteren.doevstream.core.ui.model.ContentItem

/**
 * Immutable snapshot of the search screen. Every field has a default, so TvSearchUiState() is an
 * empty state with nothing loading.
 */
data class TvSearchUiState(
    val query: String = "",
    val suggestions: List<ContentItem> = emptyList(),
    val browseItems: List<ContentItem> = emptyList(),
    val browseHeader: String = "",
    val searchResults: List<ContentItem> = emptyList(),
    val isLoadingBrowse: Boolean = false,
    val isLoadingSearch: Boolean = false,
    val searchedQuery: String = "",
    // Pagination state for the browse items.
    val isLoadingMoreBrowse: Boolean = false,
    val hasMoreBrowse: Boolean = true,
    // Localized content for the shown items, keyed by string.
    val localizedTitles: Map<String, LocalizedContent> = emptyMap(),
)
