package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.ui.model.ContentItem
import java.time.Year

/** A content type the Categories page offers (movies, TV shows, live TV). */
data class ContentTypeOption(val id: String, val displayName: String)

/** Which picker of the Categories page is open. */
enum class DropdownType { None, Type, Catalog, Genre }

/** The year pills of the built-in "new" catalog: this year and the nine before it. */
internal val YEARS_LIST: List<String> = Year.now().value.let { now -> (now downTo now - 9).map { it.toString() } }

/**
 * The Categories page: the chosen type, catalog and genre, the choices for each, and the titles
 * of the current choice.
 */
data class CategoriesUiState(
    val availableTypes: List<ContentTypeOption> = emptyList(),
    val selectedType: String = "",
    val availableCatalogs: List<CatalogOption> = emptyList(),
    val selectedCatalog: CatalogOption? = null,
    val availableGenres: List<String> = emptyList(),
    val selectedGenre: String = "",
    val content: List<ContentItem> = emptyList(),
    val isLoading: Boolean = true,
    val openDropdown: DropdownType = DropdownType.None,
)
