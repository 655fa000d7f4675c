package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.ui.model.ContentItem

/**
 * Publie `_allTraktHistory` dans `_traktHistory` à travers le filtre Kids
 * ([filterKidSafeByRating]).
 */
class TraktHistoryKidsPublisher(private val model: HomeViewModel) {
    companion object {
        /**
         * Publie la liste filtrée dans `_traktHistory`.
         */
        fun emitTraktHistory(model: HomeViewModel, list: List<ContentItem>) {
            model._traktHistory.value = list
        }
    }

    suspend fun invoke() {
        // Reads the unfiltered _allTraktHistory. TraktHistoryKidsFilter is the filter applied.
        model.publishKidsFiltered(
            source = model._allTraktHistory,
            dispatcher = HomeViewModelDispatcher(model, 2)::invoke,
            kidsFilter = TraktHistoryKidsFilter(model)::invoke)
    }
}
