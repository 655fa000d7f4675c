package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.ui.model.ContentItem

/**
 * Every field is val, so rows change only through copy(); canLoadMore starts true.
 */
data class HomeContentRow(
    val title: String,
    val items: List<ContentItem>,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val canLoadMore: Boolean = true,
    val type: String = "movie",
    val catalogId: String = "top",
    val addonBase: String = "",
    val genreFilter: String? = null,
    val emptyPlaceholder: String? = null,
    val kind: String? = null,
    /** The card style of the row's items ("movie" or "series"), when the row sets one. */
    val cardType: String? = null,
    /** A stable row id (e.g. "new_movies"), when the row has one. */
    val id: String? = null,
    /** The IMDb genre a genre row shows. */
    val imdbGenre: String? = null,
)
