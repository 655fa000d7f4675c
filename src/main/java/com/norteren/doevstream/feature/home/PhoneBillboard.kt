/*
 * The pager owns the visible page and the caller owns focusedIndex: page changes go out through
 * onFocus, while focusedIndex only seeds the first page, so a later change from the caller doesn't
 * turn the pager. The trailer plays on the card whose page equals focusedIndex, and the Play and
 * title buttons act on the pager's current page.
 */
package com.norteren.doevstream.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norteren.doevstream.core.ui.R as UiR
import androidx.compose.ui.res.stringResource
import com.norteren.doevstream.core.ui.components.ContentCard
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.theme.DoevColors

/**
 * The phone home's hero: the hero items one page each, the focused one reported through
 * [onFocus]; a tap opens the title, "Play" hands it to [onPlay], and a selected hero plays its
 * trailer in the card.
 */
@Composable
fun PhoneBillboard(
    items: List<ContentItem>,
    focusedIndex: Int,
    onFocus: (Int) -> Unit,
    onOpen: (ContentItem) -> Unit,
    onPlay: (ContentItem) -> Unit,
    trailerSelected: Boolean,
    onSelectTrailer: () -> Unit,
    trailerVideoUrl: String?,
    trailerAudioUrl: String?,
    onTrailerEnded: () -> Unit,
    listState: LazyListState,
    modifier: Modifier = Modifier,
) {
    // Returning early also keeps coerceIn below from getting an upper bound of -1, which would
    // throw.
    if (items.isEmpty()) return
    // The start page is clamped: focusedIndex 7 with 5 items starts on page 4.
    val pager = rememberPagerState(initialPage = focusedIndex.coerceIn(0, items.lastIndex)) { items.size }
    // Keyed on the current page, so it runs each time the pager lands on a new page; the guard
    // skips reporting the page the caller already holds.
    LaunchedEffect(pager.currentPage) { if (pager.currentPage != focusedIndex) onFocus(pager.currentPage) }
    Column(modifier.padding(horizontal = 8.dp)) {
        HorizontalPager(state = pager) { page ->
            val item = items[page]
            Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
                // A long press selects the trailer; while selected only the focused page's card
                // gets the video URL, the others get null.
                ContentCard(
                    item = item,
                    onClick = { onOpen(item) },
                    onLongClick = onSelectTrailer,
                    modifier = Modifier.fillMaxWidth(),
                    showTitle = true,
                    trailerUrl = if (trailerSelected && page == focusedIndex) trailerVideoUrl else null,
                    trailerTitle = item.name,
                    onTrailerEnd = onTrailerEnded,
                )
            }
        }
        // Clamped again in case items shrank while the pager's page still points past the end.
        val current = items[pager.currentPage.coerceIn(0, items.lastIndex)]
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
            Button(onClick = { onPlay(current) }) { Text(stringResource(UiR.string.common_play)) }
            TextButton(onClick = { onOpen(current) }) { Text(current.name, color = DoevColors.TextPrimary) }
        }
    }
}
