/*
 * Draws the search screen from SearchViewModel's state. Typing only stores the text; a search runs
 * on the keyboard's search key or on a tapped recent query, and the filter chips re-run the last
 * searched query. Below the field and chips, one body is shown, picked in this order: a spinner
 * while searching, then the hint or recent queries while nothing has been searched, then an empty
 * view, then a grid of result cards whose clicks pass the item's type and id out.
 */
package com.norteren.doevstream.feature.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.norteren.doevstream.core.ui.components.ContentCard
import com.norteren.doevstream.core.ui.components.EmptyView
import com.norteren.doevstream.core.ui.theme.DoevColors

/**
 * Search: a field that searches on the keyboard's search key, type filters, the account's recent
 * searches while nothing is searched, then the matching titles.
 */
@Composable
fun SearchScreen(onContentClick: (String, String) -> Unit, viewModel: SearchViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    Column(Modifier.fillMaxSize().background(DoevColors.Background).padding(top = 8.dp)) {
        // onValueChange only updates state.query, so the text can differ from the query the shown
        // results belong to until the search key is pressed.
        OutlinedTextField(
            value = state.query,
            onValueChange = viewModel::onQueryChange,
            placeholder = { Text(stringResource(R.string.search_placeholder)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { viewModel.search() }),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        )
        LazyRow(contentPadding = PaddingValues(12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One chip per SearchFilter entry, in declaration order; tapping one calls setFilter,
            // which also re-runs the last searched query.
            items(SearchFilter.entries.toList()) { filter ->
                FilterChip(selected = state.filter == filter, onClick = { viewModel.setFilter(filter) }, label = { Text(stringResource(filter.label())) })
            }
        }
        when {
            // isSearching is checked first, so a spinner replaces the previous results while a new
            // search runs.
            state.isSearching -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            // searchedQuery is empty before any search and after a blank search clears it; text
            // typed but not yet searched still shows this branch.
            state.searchedQuery.isEmpty() -> Column(Modifier.padding(horizontal = 12.dp)) {
                if (state.recent.isEmpty()) Text(stringResource(R.string.search_empty_hint), color = DoevColors.TextSecondary)
                else {
                    Text(stringResource(R.string.search_recent), color = DoevColors.TextPrimary)
                    // Tapping a recent query runs search(q), which also puts q into the text
                    // field.
                    state.recent.forEach { q ->
                        Text(q, color = DoevColors.TextSecondary, modifier = Modifier.fillMaxWidth().clickable { viewModel.search(q) }.padding(vertical = 8.dp))
                    }
                }
            }
            // Also reached when every catalog failed, since each failure yields an empty page.
            state.results.isEmpty() -> EmptyView(stringResource(R.string.search_no_results))
            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(110.dp),
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Ids are unique as keys because the view model keeps only the first item per id.
                items(state.results, key = { it.id }) { item -> ContentCard(item = item, onClick = { onContentClick(item.type, item.id) }) }
            }
        }
    }
}

/**
 * The when covers every entry, so a new SearchFilter does not compile until it gets a label.
 */
private fun SearchFilter.label(): Int = when (this) {
    SearchFilter.ALL -> R.string.search_filter_all
    SearchFilter.MOVIES -> R.string.search_filter_movies
    SearchFilter.SERIES -> R.string.search_filter_series
    SearchFilter.CHANNELS -> R.string.search_filter_channels
}
