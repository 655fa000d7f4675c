/*
 * Holds the whole home screen state as one immutable value: hero items, content rows, loading
 * flags, an optional error, the focused hero index and localized titles keyed by string.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.LocalizedContent
import com.norteren.doevstream.core.ui.model.ContentItem

/**
 * By default the state is loading, with no hero items or rows, and focus on hero index 0.
 */
data class HomeUiState(
    val heroItems: List<ContentItem> = emptyList(),
    val rows: List<HomeContentRow> = emptyList(),
    val isLoading: Boolean = true,
    val kidsRowsLoading: Boolean = false,
    val kidsFilterSweeping: Boolean = false,
    val error: String? = null,
    val focusedHeroIndex: Int = 0,
    val showTraktBanner: Boolean = false,
    val localizedTitles: Map<String, LocalizedContent> = emptyMap()
)
