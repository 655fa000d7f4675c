/*
 * Shows a titled row of content cards that scrolls sideways, and turns taps, focus and scrolling
 * into select and open callbacks. On touch the caller holds the selection through selectedItemId.
 * In tvMode each card keeps its own focus flag and reports focus gains through onItemSelected.
 * Each card's look comes from that selection, from whether selection mode is on (onItemSelected
 * given), and from whether any shown item matches. Its size comes from cardSize by poster shape,
 * and a trailing tile asks for the next page when onLoadMoreClick is given.
 */
package com.norteren.doevstream.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.model.PosterShape
import com.norteren.doevstream.core.ui.theme.BackgroundCard
import com.norteren.doevstream.core.ui.theme.DoevRed
import com.norteren.doevstream.core.ui.theme.TextPrimary
import com.norteren.doevstream.core.ui.theme.TextSecondary

/**
 * A titled, horizontally scrolling row of [ContentCard]s.
 *
 * With [onItemSelected], a tap first selects a card (it expands and plays the trailer given by
 * [trailerVideoUrl] and [trailerAudioUrl]) and a tap on the selected card opens it through
 * [onItemClick]. Without it, every tap goes to [onItemClick], and the card whose id is
 * [selectedItemId] only shows its focus overlay. Scrolling the row clears a selection through
 * [onSelectionCleared]. In [tvMode] the focused card is the selected one.
 */
@Composable
fun HorizontalContentRow(
    title: String,
    items: List<ContentItem>,
    onItemClick: (ContentItem) -> Unit,
    modifier: Modifier = Modifier,
    onItemLongClick: ((ContentItem) -> Unit)? = null,
    onItemSelected: ((ContentItem) -> Unit)? = null,
    onSelectionCleared: (() -> Unit)? = null,
    selectedItemId: String? = null,
    tvMode: Boolean = false,
    trailerVideoUrl: String? = null,
    trailerAudioUrl: String? = null,
    onTrailerEnded: () -> Unit = {},
    onSeeAllClick: (() -> Unit)? = null,
    onLoadMoreClick: (() -> Unit)? = null,
    isLoadingMore: Boolean = false,
) {
    val listState = rememberLazyListState()
    // Selection mode: a selected card expands, gets trailer URLs and dims the others only when
    // onItemSelected is given; otherwise a selection is just a highlight.
    val selectionExpands = onItemSelected != null
    // This is true only when the selected id is among the shown items. For example, selectedItemId
    // "b" with items a, b, c gives true, and with items x, y gives false, so an id from another
    // row dims nothing here.
    val hasSelection = selectedItemId != null && items.any { it.id == selectedItemId }
    // Both values are read through updated state, so the effect below, keyed only on the scroll
    // flag, sees the latest callback and selection without being restarted by them.
    val clearSelection by rememberUpdatedState(onSelectionCleared)
    val selectionShown by rememberUpdatedState(hasSelection)
    // A drag of the row drops the selection, so a trailer never keeps playing off screen.
    LaunchedEffect(listState.isScrollInProgress) {
        // The effect runs when a scroll starts, and again when it stops, when it does nothing. In
        // tvMode, selection follows focus rather than the caller's id, so scrolling leaves it
        // alone.
        if (listState.isScrollInProgress && selectionShown && !tvMode) clearSelection?.invoke()
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight takes the width left after See all, so a long title is cut to one line
            // instead of pushing the link out of the row.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = TextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            if (onSeeAllClick != null) {
                // It is clipped before clickable so the press ripple keeps the rounded corners.
                Text(
                    text = stringResource(R.string.see_all),
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .clickable(onClick = onSeeAllClick)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = TextSecondary,
                    fontSize = 13.sp,
                )
            }
        }
        LazyRow(
            state = listState,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // In tvMode the card's own focus flag decides selection; otherwise its id is compared
            // with selectedItemId. A card expands only when it is selected and selection mode is
            // on, and the focus overlay is shown only for a selected card that does not expand.
            items(items) { item ->
                val (width, height) = cardSize(item.posterShape)
                var focused by remember { mutableStateOf(false) }
                val selected = if (tvMode) focused else item.id == selectedItemId
                val expanded = selected && selectionExpands
                ContentCard(
                    item = item,
                    onClick = {
                        if (tvMode || !selectionExpands || item.id == selectedItemId) {
                            // A tap opens the card at once in tvMode, without selection mode, or
                            // on a second tap of the selected card; a first tap on any other card
                            // only selects it.
                            onItemClick(item)
                        } else {
                            onItemSelected?.invoke(item)
                        }
                    },
                    onLongClick = onItemLongClick?.let { { it(item) } },
                    modifier = Modifier.onFocusChanged { state ->
                        if (!tvMode || focused == state.hasFocus) return@onFocusChanged
                        // The guard above skips callbacks that don't change focus, so
                        // onItemSelected fires once per focus gain. For example, focus moving from
                        // card A to card B selects B once.
                        focused = state.hasFocus
                        if (state.hasFocus) onItemSelected?.invoke(item)
                    },
                    width = width,
                    height = height,
                    isFocused = selected && !expanded,
                    isExpanded = expanded,
                    isDimmed = !tvMode && selectionExpands && hasSelection && !selected,
                    trailerUrl = if (expanded) trailerVideoUrl else null,
                    trailerTitle = if (expanded) trailerAudioUrl else null,
                    onTrailerEnd = onTrailerEnded,
                    onOpen = { onItemClick(item) },
                )
            }
            // The tile sits after every card, so it only comes into view at the row's end.
            if (onLoadMoreClick != null) {
                item(key = "__load_more__") {
                    LoadMoreTile(onLoadMoreClick, isLoadingMore)
                }
            }
        }
    }
}

/** Card size for the catalog's artwork shape. */
private fun cardSize(shape: PosterShape): Pair<Dp, Dp> = when (shape) {
    // Width to height: a poster of 120 by 180 is 2:3, a landscape card of 214 by 120 is about
    // 16:9, and a square card is 150 by 150.
    PosterShape.POSTER -> 120.dp to 180.dp
    PosterShape.LANDSCAPE -> 214.dp to 120.dp
    PosterShape.SQUARE -> 150.dp to 150.dp
}

/** Trailing tile that fetches the next page of the row; a spinner while it loads. */
@Composable
private fun LoadMoreTile(onClick: () -> Unit, isLoading: Boolean) {
    // At 180 dp tall, the tile matches the poster card height, so it lines up in a poster row.
    Box(
        modifier = Modifier
            .width(80.dp)
            .height(180.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(BackgroundCard)
            .clickable(enabled = !isLoading, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // While loading, a spinner replaces the arrow and the tile ignores clicks, so repeated
        // taps do not ask for another page.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = DoevRed, strokeWidth = 2.dp)
        } else {
            // The See all label is reused as the description read by screen readers.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = stringResource(R.string.see_all),
                tint = TextSecondary,
            )
        }
    }
}
