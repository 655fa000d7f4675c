/*
 * Compose screens for browsing titles, each drawing the state flow of one view model. They cover
 * provider rows for movies and shows, a grid of all shows, and a paged see-all grid that genre
 * pages reuse. They also cover a picker by type, catalog and genre. Shared helpers do the layout:
 * TitleGrid shows cards and signals its end for paging, ProviderRows picks between spinner, empty
 * text and rows, and Pills draws one chip row per choice. Each title tap passes the item's type
 * and id to the caller's onContentClick.
 */
package com.norteren.doevstream.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.core.ui.components.ContentCard
import com.norteren.doevstream.core.ui.components.EmptyView
import com.norteren.doevstream.core.ui.components.ErrorView
import com.norteren.doevstream.core.ui.components.HorizontalContentRow
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.theme.DoevColors

/** A grid of titles that asks for more when its last cell shows. */
@Composable
private fun TitleGrid(items: List<ContentItem>, onClick: (ContentItem) -> Unit, onEnd: () -> Unit = {}) {
    // Adaptive columns at least 110 dp wide, so the column count follows the screen width.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(110.dp),
        contentPadding = PaddingValues(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys by item id, so ids must be unique within the list. The last cell's effect is keyed
        // on the list size, so onEnd fires once per size, e.g. once at 20 items and again after a
        // page grows the list to 40.
        itemsIndexed(items, key = { _, item -> item.id }) { index, item ->
            if (index == items.lastIndex) LaunchedEffect(items.size) { onEnd() }
            ContentCard(item = item, onClick = { onClick(item) })
        }
    }
}

@Composable
private fun Loading() = Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }

/** Movies by streaming service: one row per service (Top 10 and the rest), then new movies. */
@Composable
fun MoviesScreen(onContentClick: (String, String) -> Unit, viewModel: MoviesShowsProviderViewModel = hiltViewModel()) {
    val rows by viewModel.moviesRows.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    ProviderRows(rows, loading, stringResource(R.string.home_no_movies), onContentClick)
}

/** TV shows by streaming service, as [MoviesScreen] does for movies. */
@Composable
fun ShowsScreen(onContentClick: (String, String) -> Unit, viewModel: MoviesShowsProviderViewModel = hiltViewModel()) {
    val rows by viewModel.showsRows.collectAsState()
    val loading by viewModel.isLoading.collectAsState()
    ProviderRows(rows, loading, stringResource(R.string.home_no_shows), onContentClick)
}

@Composable
private fun ProviderRows(rows: List<HomeContentRow>, loading: Boolean, empty: String, onContentClick: (String, String) -> Unit) {
    Box(Modifier.fillMaxSize().background(DoevColors.Background)) {
        when {
            // The spinner shows only while there is nothing to show, so rows already loaded stay
            // visible during a further load.
            rows.isEmpty() && loading -> Loading()
            // Empty and not loading shows the caller's text for this kind of content.
            rows.isEmpty() -> EmptyView(empty)
            else -> LazyColumn(contentPadding = PaddingValues(vertical = 12.dp)) {
                // Rows without an id are keyed by their title, so the keys must still be unique
                // across rows.
                items(rows, key = { it.id ?: it.title }) { row ->
                    HorizontalContentRow(title = row.title, items = row.items, onItemClick = { onContentClick(it.type, it.id) })
                }
            }
        }
    }
}

/** Cinemeta's popular and new series as one grid. */
@Composable
fun AllShowsScreen(onContentClick: (String, String) -> Unit, viewModel: ShowsViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    Column(Modifier.fillMaxSize().background(DoevColors.Background)) {
        Text(stringResource(R.string.home_all_shows), color = DoevColors.TextPrimary, modifier = Modifier.padding(12.dp))
        when {
            // Unlike ProviderRows, a load here hides any items already present behind the spinner.
            state.isLoading -> Loading()
            // An error text, when present, replaces the default empty message.
            state.items.isEmpty() -> EmptyView(state.error ?: stringResource(R.string.home_no_shows))
            else -> TitleGrid(state.items, { onContentClick(it.type, it.id) })
        }
    }
}

/** Every title of one home row's catalog (or genre), page by page. */
@Composable
fun SeeAllScreen(
    title: String,
    addonBase: String,
    type: String,
    catalogId: String,
    genre: String?,
    onContentClick: (String, String) -> Unit,
    viewModel: SeeAllViewModel = hiltViewModel(),
) {
    // Reloads only when one of the four catalog arguments changes; title is not a key, so a new
    // title alone does not reload.
    LaunchedEffect(addonBase, type, catalogId, genre) { viewModel.load(addonBase, type, catalogId, genre) }
    val state by viewModel.state.collectAsState()
    Column(Modifier.fillMaxSize().background(DoevColors.Background)) {
        Text(title, color = DoevColors.TextPrimary, modifier = Modifier.padding(12.dp))
        when {
            state.isLoading -> Loading()
            // The error view with retry shows only while there are no items; once items are
            // loaded, an error leaves the grid in place.
            state.error != null && state.items.isEmpty() -> ErrorView(state.error!!, onRetry = { viewModel.load(addonBase, type, catalogId, genre) })
            state.items.isEmpty() -> EmptyView(stringResource(R.string.home_no_content))
            else -> TitleGrid(state.items, { onContentClick(it.type, it.id) }, viewModel::loadMore)
        }
    }
}

/** The titles of one genre in an add-on's catalog. */
@Composable
fun GenreScreen(addonBase: String, type: String, genre: String, onContentClick: (String, String) -> Unit) {
    // Reuses the see-all page with catalog id top, and the genre as both the title and the filter.
    SeeAllScreen(genre, addonBase, type, "top", genre, onContentClick)
}

/** Browse by type, then catalog, then genre. */
@Composable
fun CategoriesScreen(onContentClick: (String, String) -> Unit, viewModel: CategoriesViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    Column(Modifier.fillMaxSize().background(DoevColors.Background).padding(vertical = 8.dp)) {
        Text(stringResource(R.string.top_bar_categories), color = DoevColors.TextPrimary, modifier = Modifier.padding(horizontal = 12.dp))
        // Each Pills row gets id and label pairs, and the selected id marks the active chip.
        Pills(state.availableTypes.map { it.id to it.displayName }, state.selectedType, viewModel::selectType)
        // Maps the tapped id back to its CatalogOption; an id missing from the list does nothing.
        Pills(state.availableCatalogs.map { it.id to it.displayName }, state.selectedCatalog?.id) { id ->
            state.availableCatalogs.firstOrNull { it.id == id }?.let(viewModel::selectCatalog)
        }
        // Genres are plain strings, so each one serves as both id and label.
        Pills(state.availableGenres.map { it to it }, state.selectedGenre, viewModel::selectGenre)
        when {
            state.isLoading -> Loading()
            state.content.isEmpty() -> EmptyView(stringResource(R.string.home_genre_no_content))
            else -> TitleGrid(state.content, { onContentClick(it.type, it.id) })
        }
    }
}

@Composable
private fun Pills(options: List<Pair<String, String>>, selected: String?, onSelect: (String) -> Unit) {
    // A picker with no choices takes no space, so a type without catalogs or genres shows no empty
    // row.
    if (options.isEmpty()) return
    LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items(options) { (id, label) ->
            FilterChip(selected = id == selected, onClick = { onSelect(id) }, label = { Text(label) })
        }
    }
}
