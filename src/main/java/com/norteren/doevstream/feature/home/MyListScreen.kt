/*
 * Shows the saved list from HomeViewModel.myList as a three-column grid of content cards, or an
 * empty message when the list is empty. Each entry is mapped to a ContentItem, with year turned
 * into text, and a card click passes the item's type and id to the caller. The optional emptyState
 * composable is drawn in both branches: below the message, or as a full-width header above the
 * cards. The root box becomes a haze source only when a haze state is supplied through
 * LocalHazeState.
 */
package com.norteren.doevstream.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norteren.doevstream.feature.home.R
import com.norteren.doevstream.core.ui.components.ContentCard
import com.norteren.doevstream.core.ui.components.EmptyView
import com.norteren.doevstream.core.ui.components.PageBackdrop
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.theme.DoevColors
import com.norteren.doevstream.core.ui.theme.LocalHazeState
import dev.chrisbanes.haze.hazeSource

@Composable
fun MyListScreen(
    model: HomeViewModel,
    onContentClick: (type: String, id: String) -> Unit,
    emptyState: (@Composable () -> Unit)? = null,
) {
    // Collecting as state recomposes the screen whenever myList emits a new list.
    val items by model.myList.collectAsState()
    val hazeState = LocalHazeState.current
    // A null year stays null instead of becoming the text "null".
    val contentItems = items.map { e ->
        ContentItem(
            id = e.id, type = e.type, name = e.name,
            poster = e.poster, background = e.background, year = e.year?.toString(),
        )
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(DoevColors.Background)
            .then(if (hazeState != null) Modifier.hazeSource(hazeState) else Modifier),
    ) {
        PageBackdrop()
        if (contentItems.isEmpty()) {
            EmptyView(stringResource(R.string.home_my_list_empty))
            if (emptyState != null) {
                // The 140dp top padding matches the grid's top content padding, so the emptyState
                // content sits at the same height in both branches.
                Box(Modifier.padding(start = 16.dp, top = 140.dp, end = 16.dp)) { emptyState() }
            }
        } else {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                // Extra top pad leaves room above the first row.
                contentPadding = PaddingValues(start = 16.dp, top = 140.dp, end = 16.dp, bottom = 100.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (emptyState != null) {
                    // maxLineSpan makes this header span all three columns instead of taking one
                    // cell.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Box(Modifier.padding(bottom = 8.dp)) { emptyState() }
                    }
                }
                // Keying by id keeps each card's state with its item when the list changes;
                // duplicate ids would make the lazy grid throw.
                items(
                    contentItems,
                    key = { item -> item.id },
                ) { item ->
                    ContentCard(item, onClick = { onContentClick(item.type, item.id) }, modifier = Modifier)
                }
            }
        }
    }
}
