package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.ui.model.ContentItem

/**
 * One kids row fetched from TMDB discover: [id] names its cache key, [genres] is the TMDB genre
 * filter (null for none).
 */
data class KidsRowSpec(
    val id: String,
    val title: String,
    val type: String,
    val genres: String?,
) {
    /** The row for [items]; null when there is nothing to show. */
    fun toRow(items: List<ContentItem>): HomeContentRow? =
        if (items.isEmpty()) null else HomeContentRow(title, items, type = type, canLoadMore = false, kind = "kids_$id")
}
