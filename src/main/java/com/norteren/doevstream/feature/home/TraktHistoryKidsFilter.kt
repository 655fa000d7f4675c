/*
 * Wraps the Kids rating filter as a method reference that TraktHistoryKidsPublisher hands to
 * publishKidsFiltered.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.ui.model.ContentItem

/**
 * Filtre Kids de l'historique Trakt : délègue à [HomeViewModel.filterKidSafeByRating].
 */
class TraktHistoryKidsFilter(private val model: HomeViewModel) {
    suspend fun invoke(list: List<ContentItem>, band: KidsBand?): List<ContentItem> {
        // Band passes through unchanged, null included.
        return model.filterKidSafeByRating(list, band)
    }
}
