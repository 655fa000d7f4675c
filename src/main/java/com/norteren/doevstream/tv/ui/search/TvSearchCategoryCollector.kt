package com.norteren.doevstream.tv.ui.search

import kotlinx.coroutines.flow.FlowCollector

/** Loads the selected category's content, but only while the search query is blank. */
internal class TvSearchCategoryCollector(
    private val model: TvSearchViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Categories emitted while a query is non-blank are dropped, not replayed later.
        if (model._state.value.query.isBlank()) model.loadCategoryContent(value)
    }
}
