package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.flow.FlowCollector

class HomeStateMapCollector(
    private val `$downstream`: FlowCollector<List<ContentItem>>,
) : FlowCollector<HomeUiState> {

    override suspend fun emit(value: HomeUiState): Unit {
        // Hero items first, then the items of every row, each id only once
        val items = value.heroItems + value.rows.flatMap { row -> row.items }
        // distinctBy keeps the first occurrence, so a hero item's position wins over its copies in
        // rows.
        `$downstream`.emit(items.distinctBy { it.id })
    }
}
