package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

/**
 * Merges _allRows with _kidsRows, filters the rows by rating for the kids band and publishes
 * them together with their hero items. Re-runs whenever _kidsRows or _allRows change.
 */
internal class KidsRowsPublisher(private val model: HomeViewModel) {
    suspend fun invokeSuspend() {
        val model = model
        // Base rows come before genre rows; nothing is emitted until both flows hold a value.
        val merged = combine(
            model._kidsRows,
            model._allRows
        ) { genreRows, baseRows -> (baseRows + genreRows) }
        model.publishKidsFiltered(merged, { rows -> updateHeroItems(model, rows) }, KidsRowsFilter(model))
    }

    companion object {
        fun updateHeroItems(model: HomeViewModel, rows: List<HomeContentRow>) {
            // One update sets rows and hero items together, so observers never see them
            // mismatched.
            model._state.update { it.copy(rows = rows, heroItems = model.buildHeroItems(rows)) }
        }
    }
}
