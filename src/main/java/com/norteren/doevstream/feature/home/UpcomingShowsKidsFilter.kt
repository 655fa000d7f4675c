/*
 * Hides upcoming shows in kids mode: it returns the list only for a non-null, non-kids filter,
 * otherwise an empty list.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.ui.model.ContentItem

internal class UpcomingShowsKidsFilter {
    suspend operator fun invoke(list: List<ContentItem>, filter: HomeViewModel.KidsFilter?): List<ContentItem> =
        if (filter != null && !filter.isKids) list else emptyList()
}
