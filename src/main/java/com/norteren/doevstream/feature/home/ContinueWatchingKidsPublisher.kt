package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.ui.model.ContentItem

/**
 * Publie `_allContinueWatching` dans `_continueWatching` à travers le filtre
 * Kids ([filterKidSafeByRating]).
 */
class ContinueWatchingKidsPublisher(private val model: HomeViewModel) {
    companion object {
        /**
         * Publie la liste filtrée dans `_continueWatching`.
         */
        fun emitContinueWatching(model: HomeViewModel, list: List<ContentItem>) {
            // Replaces the whole list, so an empty list empties the row.
            model._continueWatching.value = list
        }
    }

    suspend fun invoke() {
        // Reads the unfiltered list written by CwRebuilder. ContinueWatchingKidsFilter is the
        // filter applied.
        model.publishKidsFiltered(
            source = model._allContinueWatching,
            dispatcher = HomeViewModelDispatcher(model, 1)::invoke,
            kidsFilter = ContinueWatchingKidsFilter(model)::invoke)
    }
}
