/*
 * Draws one horizontal row of home-screen content cards for a TV layout, in two modes chosen by
 * isActive. In the active mode, a single focusable strip acts as a selector: D-pad keys change a
 * local focusedIndex instead of moving focus, and the large selected card, a narrow peek of the
 * previous card, the next three cards and an info panel are all read from that index. In the
 * inactive mode, the row is a plain LazyRow of regular cards. TvCardArt supplies poster art with a
 * title-card fallback for the small cards. Side effects tied to focusedIndex report the column,
 * request more pages near the end and ask for a selector trailer after the card has held focus for
 * six seconds.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norteren.doevstream.core.network.LocalizedContent
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.components.TitleFallbackCard
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.util.catalogRowTitle
import com.norteren.doevstream.core.ui.util.rememberTalkBackOn
import com.norteren.doevstream.feature.home.HomeContentRow
import com.norteren.doevstream.tv.ui.components.BillboardTrailerBackground
import com.norteren.doevstream.tv.ui.components.tvClickable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.regex.Pattern
import kotlin.math.roundToInt

// Card geometry
private val CARD_GAP = 8.dp
/**
 * Height of the text area under the selector, added to the image height to give
 * SELECTOR_TOTAL_HEIGHT.
 */
private val INFO_PANEL_HEIGHT = 80.dp
/**
 * Width of every small card, and also the basis of the slide distance: one card step is
 * REGULAR_WIDTH plus CARD_GAP (156dp).
 */
internal val REGULAR_WIDTH = 148.dp
internal val REGULAR_HEIGHT = 262.dp
/**
 * The selected card is about three small cards wide; together with SELECTOR_X and CARD_GAP it
 * fixes where the right strip starts.
 */
private val SELECTOR_WIDTH = 451.dp
private val SELECTOR_IMAGE_HEIGHT = 262.dp
/**
 * Left inset of the selected card; the previous-card peek fills this inset minus the gap, so only
 * 24dp of it shows.
 */
private val SELECTOR_X = 32.dp
/**
 * 262dp image plus 80dp info panel gives 342dp, the fixed height of the active row.
 */
private val SELECTOR_TOTAL_HEIGHT = SELECTOR_IMAGE_HEIGHT + INFO_PANEL_HEIGHT
/**
 * 32 + 451 + 8 = 491dp, so the upcoming cards start one gap to the right of the selected card.
 */
private val RIGHT_STRIP_OFFSET = SELECTOR_X + SELECTOR_WIDTH + CARD_GAP

/**
 * TV card art renderer.
 * Prefers the poster, then the background.
 * Shows a styled title card when there is no image or the image fails to load.
 */
@Composable
private fun TvCardArt(item: ContentItem, contentDescription: String?) {
    // Picks the poster first and the background second, and treats blank strings as missing, so an
    // empty poster falls through to the background.
    val imageUrl = item.poster?.takeIf { it.isNotBlank() }
        ?: item.background?.takeIf { it.isNotBlank() }
    // Keyed on the URL so that a failure on one image does not hide the art of the next item when
    // the same slot is reused.
    var imageFailed by remember(imageUrl) { mutableStateOf(false) }

    // The fallback is composed before the image, so in the caller's Box it sits underneath and
    // stays visible whenever the image draws nothing.
    if (imageUrl == null || imageFailed) {
        TitleFallbackCard(item.name, Modifier.fillMaxSize())
    }

    // onError flips imageFailed, which recomposes and shows the fallback card; the image stays in
    // the tree with the same URL.
    AsyncImage(
        model = imageUrl,
        contentDescription = contentDescription,
        modifier = Modifier.fillMaxSize(),
        onError = { imageFailed = true },
        contentScale = ContentScale.Crop,
    )
}

/**
 * Renders a row in selector mode when isActive, otherwise as a plain card strip; focusedIndex is
 * only local state, so the caller must pass savedColumn back in and listen to onColumnChanged to
 * keep the position across activations.
 */
@Composable
fun TvContentRowSection(
    row: HomeContentRow,
    showTitle: Boolean = true,
    isActive: Boolean,
    onCardClick: (ContentItem) -> Unit,
    onCardLongClick: ((ContentItem) -> Unit)? = null,
    onLoadMore: () -> Unit,
    onFocusedItemChange: (ContentItem?) -> Unit = {},
    firstCardFocusRequester: FocusRequester? = null,
    onNavigateUp: (() -> Unit)? = null,
    onNavigateDown: (() -> Unit)? = null,
    savedColumn: Int = 0,
    onColumnChanged: (Int) -> Unit = {},
    isFirstRow: Boolean = false,
    isContinueWatching: Boolean = false,
    selectorTrailerVideoUrl: String? = null,
    selectorTrailerAudioUrl: String? = null,
    onLoadSelectorTrailer: ((ContentItem) -> Unit)? = null,
    onClearSelectorTrailer: (() -> Unit)? = null,
    lifecyclePaused: Boolean = false,
    localizedContent: Map<String, LocalizedContent> = emptyMap(),
    focusBlocked: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // An empty row emits nothing at all, not even its title, so every branch below can assume at
    // least one item.
    if (row.items.isEmpty()) return

    // When the row has no further pages, this counter can grow past the item count as the user
    // keeps pressing next; every lookup takes it modulo the size, so with 5 items an index of 7
    // shows item 2.
    var focusedIndex by remember { mutableIntStateOf(0) }
    // Read once per composition and used to swap the meaning of left and right in the key handler.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Horizontal shift of the neighbouring cards, animated back to zero after each move.
    val slideOffset = remember { Animatable(0f) }
    // Scope for the slide animations started from the key handler, which runs outside composition.
    val scope = rememberCoroutineScope()
    // Card width plus gap, converted to pixels for the slide offset; at a density of 2 this is
    // 312px.
    val cardStepPx = with(LocalDensity.current) { (REGULAR_WIDTH + CARD_GAP).toPx() }

    // Runs each time the row becomes active: it clears any leftover slide, restores the saved
    // column and moves focus onto the selector.
    LaunchedEffect(isActive) {
        if (!isActive) return@LaunchedEffect
        // Snapping to zero first stops a slide started before deactivation from showing when the
        // row comes back.
        slideOffset.snapTo(0f)
        // Clamps the saved column into the current list; with 10 items a saved column of 15
        // becomes 9, and a negative value becomes 0.
        focusedIndex = savedColumn.coerceIn(0, (row.items.size - 1).coerceAtLeast(0))
        // Focus requests can throw when the requester is not yet attached to a node; the exception
        // is ignored and focus is left as it is.
        try {
            firstCardFocusRequester?.requestFocus()
        } catch (e: Exception) {
            // The requester may not be attached yet.
        }
    }

    // Keyed on the item count too, so after a page arrives the check runs again against the new
    // size.
    LaunchedEffect(focusedIndex, row.items.size) {
        // Asks for more when the focus is within the last four loaded items; with 20 items this
        // fires from index 16 on, and again each time the index or size changes.
        if (row.canLoadMore && focusedIndex >= row.items.size - 4) {
            onLoadMore()
        }
    }

    // The selector trailer is requested once a card has stayed focused for a while.
    LaunchedEffect(focusedIndex, isActive, lifecyclePaused) {
        // Logs only whether a trailer URL is present, not the URL itself.
        SafeLog.w(
            "TLR",
            "SELECTOR_LE_ENTER url=${selectorTrailerVideoUrl != null} idx=$focusedIndex active=$isActive paused=$lifecyclePaused",
        )
        // Any trailer is cleared first on every change of focus, activity or pause, so a trailer
        // never stays on a card it was not loaded for.
        onClearSelectorTrailer?.invoke()
        // An inactive or paused row only clears; it never starts the timer.
        if (!isActive || lifecyclePaused) return@LaunchedEffect
        // Because a change of any key cancels this coroutine, the trailer is requested only after
        // the same card has held focus for the full six seconds.
        delay(6000L)
        // Uses the wrapped index so the trailer matches the card shown in the selector.
        val item = row.items.getOrNull(focusedIndex % row.items.size.coerceAtLeast(1))
        if (item != null) {
            onLoadSelectorTrailer?.invoke(item)
        }
    }

    // Fades between 0 and 1 over 500ms as a trailer URL appears or goes away; the backdrop image
    // uses the inverse of this value.
    val selectorTrailerAlpha by animateFloatAsState(
        targetValue = if (selectorTrailerVideoUrl != null) 1f else 0f,
        animationSpec = tween(500),
        label = "selectorTrailerAlpha",
    )

    // The caller's modifier is applied here, on the outer column that holds the optional title and
    // the card area.
    Column(modifier.fillMaxWidth()) {
        if (showTitle) {
            // The row title goes through catalogRowTitle before display.
            Text(
                text = catalogRowTitle(row.title),
                modifier = Modifier.padding(start = 32.dp, bottom = 6.dp),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        // Only the active row builds the selector and its key handling; inactive rows use the
        // lighter LazyRow below.
        if (isActive) {
            // Name of the selected item, used as the accessibility label and in the open-action
            // text.
            val focusedItemName = row.items.getOrNull(focusedIndex % row.items.size.coerceAtLeast(1))?.name

            // Fixed height keeps the layout stable while the texts inside shrink or the selected
            // item changes.
            Column(Modifier.fillMaxWidth().height(SELECTOR_TOTAL_HEIGHT)) {
                // D-pad handling of the selector: moves the focused card instead of moving focus.
                val onSelectorKey: (KeyEvent) -> Boolean = handler@{ event ->
                    if (event.type != KeyEventType.KeyDown) return@handler false
                    // In right-to-left layouts the left key advances, so "next" always follows the
                    // reading direction.
                    val nextKey = if (isRtl) Key.DirectionLeft else Key.DirectionRight
                    val previousKey = if (isRtl) Key.DirectionRight else Key.DirectionLeft
                    when (event.key) {
                        nextKey -> {
                            // Without further pages the row keeps cycling through its items.
                            if (row.canLoadMore && focusedIndex >= row.items.size - 1) return@handler true
                            // The raw counter is incremented; the modulo below turns it into a
                            // real list position.
                            focusedIndex += 1
                            // Position in the list; with 5 items and focusedIndex 5 this is 0, the
                            // wrap back to the start.
                            val index = focusedIndex % row.items.size.coerceAtLeast(1)
                            // Reports the wrapped position, so the value handed back as
                            // savedColumn is always within range.
                            onColumnChanged(index)
                            onFocusedItemChange(row.items.getOrNull(index))
                            scope.launch {
                                // The cards jump one card step away and then animate back to zero,
                                // which looks like the row sliding by one card; the selected card
                                // is not offset, only the peek and the right strip.
                                slideOffset.snapTo(cardStepPx)
                                slideOffset.animateTo(0f)
                            }
                            true
                        }
                        previousKey -> {
                            // At the very start nothing is consumed, so the key event continues to
                            // normal focus handling and can leave the row.
                            if (focusedIndex <= 0) return@handler false
                            // Going back from a wrapped counter works through the same modulo;
                            // from 5 with 5 items the index becomes 4.
                            focusedIndex -= 1
                            val index = focusedIndex % row.items.size.coerceAtLeast(1)
                            onColumnChanged(index)
                            onFocusedItemChange(row.items.getOrNull(index))
                            scope.launch {
                                // Opposite sign to the next move, so the slide comes from the
                                // other side.
                                slideOffset.snapTo(-cardStepPx)
                                slideOffset.animateTo(0f)
                            }
                            true
                        }
                        Key.DirectionUp -> {
                            // When a handler is given it decides where focus goes and the key is
                            // always consumed.
                            if (onNavigateUp != null) {
                                onNavigateUp()
                                true
                            } else {
                                // Without a handler, Up is consumed only on the first row, which
                                // keeps focus from moving above it; other rows let normal focus
                                // search run.
                                isFirstRow
                            }
                        }
                        Key.DirectionDown -> {
                            // Down is never consumed without a handler, so focus search can move
                            // to the next row.
                            if (onNavigateDown != null) {
                                onNavigateDown()
                                true
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
                }

                // Built from the focused item's name and passed to tvClickable with that name; it
                // is null when no item is at the index.
                val openActionLabel = focusedItemName?.let { stringResource(R.string.card_open_action, it) }
                // Only wraps the callback when one is given, so tvClickable receives null for rows
                // without long-press.
                val onSelectorLongClick: (() -> Unit)? = onCardLongClick?.let { longClick ->
                    {
                        // Resolves the item at press time, so a long press always acts on the
                        // currently selected card.
                        val item = row.items.getOrNull(focusedIndex % row.items.size.coerceAtLeast(1))
                        if (item != null) {
                            longClick(item)
                        }
                    }
                }

                // The whole selector area is one focus target; onPreviewKeyEvent sees the D-pad
                // keys before focus movement, which is why the row can change cards while focus
                // stays on this Box.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(SELECTOR_IMAGE_HEIGHT)
                        .clipToBounds()
                        .focusProperties { canFocus = !focusBlocked }
                        .then(
                            if (firstCardFocusRequester != null) {
                                // Attaches the caller's requester so the activation effect above
                                // and outside callers can focus this row.
                                Modifier.focusRequester(firstCardFocusRequester)
                            } else {
                                Modifier
                            }
                        )
                        .onPreviewKeyEvent(onSelectorKey)
                        .tvClickable(
                            {
                                // Click resolves the item at click time through the same wrapped
                                // index.
                                val item = row.items.getOrNull(focusedIndex % row.items.size.coerceAtLeast(1))
                                if (item != null) {
                                    onCardClick(item)
                                }
                            },
                            onSelectorLongClick,
                            { focused: Boolean ->
                                if (focused) {
                                    // On focus gain the current item is reported; on loss null is
                                    // reported, so listeners can clear their state when focus
                                    // leaves the row.
                                    onFocusedItemChange(
                                        row.items.getOrNull(focusedIndex % row.items.size.coerceAtLeast(1))
                                    )
                                } else {
                                    onFocusedItemChange(null)
                                }
                            },
                            openActionLabel,
                            focusedItemName,
                        )
                ) {
                    // Peek of the previous card on the left.
                    Box(
                        Modifier
                            .width(SELECTOR_X - CARD_GAP)
                            .fillMaxHeight()
                            .clipToBounds()
                            .align(Alignment.CenterStart)
                    ) {
                        // No peek on the first position, even when the row wraps; after wrapping
                        // (focusedIndex above 0) the previous item is shown.
                        val previousItem = if (focusedIndex > 0) {
                            // With 5 items and focusedIndex 5 this reads item 4, the card before
                            // the wrapped selection.
                            row.items.getOrNull((focusedIndex - 1) % row.items.size.coerceAtLeast(1))
                        } else {
                            null
                        }
                        if (previousItem != null) {
                            // The full card is aligned to the right edge of the narrow clipped
                            // box, so only its right edge shows, and it slides with the same
                            // offset as the right strip.
                            Box(
                                Modifier
                                    .align(Alignment.CenterEnd)
                                    .width(REGULAR_WIDTH)
                                    .fillMaxHeight()
                                    .offset { IntOffset(slideOffset.value.roundToInt(), 0) }
                                    .clip(RoundedCornerShape(8.dp))
                            ) {
                                // Null description leaves this partly hidden card without its own
                                // accessibility label.
                                TvCardArt(previousItem, null)
                            }
                        }
                    }

                    // Same wrapped lookup as every other read of the selection, so all parts of
                    // the row agree on the item.
                    val selectedItem = row.items.getOrNull(focusedIndex % row.items.size.coerceAtLeast(1))
                    if (selectedItem != null) {
                        // One shape is reused for both clip and border so the outline follows the
                        // rounded corners.
                        val selectorShape = RoundedCornerShape(8.dp)
                        Box(
                            Modifier
                                .offset(x = SELECTOR_X)
                                .width(SELECTOR_WIDTH)
                                .height(SELECTOR_IMAGE_HEIGHT)
                                .clip(selectorShape)
                                .border(
                                    1.5.dp,
                                    Brush.verticalGradient(
                                        0f to Color.White.copy(alpha = 0.6f),
                                        1f to Color.White.copy(alpha = 0.15f),
                                    ),
                                    selectorShape,
                                )
                        ) {
                            // The selector prefers the wide background and falls back to the
                            // poster, the reverse of TvCardArt's order.
                            val backdropUrl = selectedItem.background?.takeIf { it.isNotBlank() }
                                ?: selectedItem.poster?.takeIf { it.isNotBlank() }
                            // Keyed on the URL so a failed backdrop on one item does not affect
                            // the next.
                            var backdropFailed by remember(backdropUrl) { mutableStateOf(false) }

                            if (backdropUrl == null || backdropFailed) {
                                // The fallback shows the localized name when one exists for the
                                // item id, at a larger text size than the small cards.
                                TitleFallbackCard(
                                    localizedContent[selectedItem.id]?.name ?: selectedItem.name,
                                    Modifier.fillMaxSize(),
                                    22.sp,
                                )
                            }

                            // As the trailer fades in, this image fades out by the same amount, so
                            // the two crossfade over 500ms.
                            AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(backdropUrl)
                                    .build(),
                                contentDescription = selectedItem.name,
                                modifier = Modifier.fillMaxSize().alpha(1f - selectorTrailerAlpha),
                                onError = { backdropFailed = true },
                                contentScale = ContentScale.Crop,
                            )

                            // The trailer is composed only while a video URL is present; both of
                            // its callbacks clear the trailer through the caller.
                            if (selectorTrailerVideoUrl != null) {
                                BillboardTrailerBackground(
                                    selectorTrailerVideoUrl,
                                    selectorTrailerAudioUrl,
                                    true,
                                    false,
                                    "selector",
                                    { onClearSelectorTrailer?.invoke() },
                                    { onClearSelectorTrailer?.invoke() },
                                    Modifier.fillMaxSize(),
                                )
                            }

                            // Dark gradient over image or trailer so the white title at the bottom
                            // stays readable.
                            Box(
                                Modifier
                                    .fillMaxSize()
                                    .background(
                                        Brush.verticalGradient(
                                            0f to Color.Transparent,
                                            1f to Color.Black.copy(alpha = 0.85f),
                                        )
                                    )
                            )

                            // Localized name first, matching the fallback card.
                            val title = localizedContent[selectedItem.id]?.name ?: selectedItem.name
                            // Text size starts at 28sp and shrinks on overflow; the effect below
                            // resets it for each new title so a short name is not kept at a size
                            // chosen for a long one.
                            var fontSize by remember { mutableStateOf(28.sp) }
                            LaunchedEffect(title) {
                                fontSize = 28.sp
                            }
                            // Half the selector width and two lines at most; a long title is
                            // scaled down rather than cut.
                            Text(
                                text = title,
                                modifier = Modifier
                                    .align(Alignment.BottomStart)
                                    .width(SELECTOR_WIDTH / 2)
                                    .padding(start = 12.dp, bottom = 10.dp),
                                color = Color.White,
                                fontSize = fontSize,
                                fontWeight = FontWeight.Bold,
                                lineHeight = fontSize * 1.1f,
                                maxLines = 2,
                                // Shrinks the title until it fits.
                                onTextLayout = { result ->
                                    if (result.hasVisualOverflow) {
                                        // Each layout with overflow scales by 0.9 and triggers
                                        // another layout, so sizes go 28, 25.2, 22.68 and on until
                                        // the text fits.
                                        fontSize *= 0.9f
                                    }
                                },
                            )

                            // The unwatched badge on the selected card appears only in a
                            // continue-watching row.
                            if (isContinueWatching && selectedItem.unwatchedCount > 0) {
                                Box(
                                    Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(8.dp)
                                        .clip(RoundedCornerShape(4.dp))
                                        .background(Color(0xCC000000))
                                        .padding(horizontal = 6.dp, vertical = 3.dp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // Counts above 99 are shown as "+99", so the badge keeps a
                                    // small width.
                                    Text(
                                        text = if (selectedItem.unwatchedCount > 99) "+99" else "+${selectedItem.unwatchedCount}",
                                        color = Color.White,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }

                            // progressPercent is read as 0 to 100; 45 becomes 0.45 of the bar.
                            if (isContinueWatching && selectedItem.progressPercent > 0) {
                                LinearProgressIndicator(
                                    progress = { selectedItem.progressPercent / 100f },
                                    modifier = Modifier
                                        .align(Alignment.BottomCenter)
                                        .fillMaxWidth()
                                        .height(3.dp),
                                    color = Color(0xFFE50914),
                                    trackColor = Color.White.copy(alpha = 0.3f),
                                )
                            }
                        }
                    }

                    // Upcoming cards to the right of the selector.
                    Box(
                        Modifier
                            .offset(x = RIGHT_STRIP_OFFSET)
                            .fillMaxHeight()
                            .clipToBounds()
                    ) {
                        // The whole strip moves with the slide offset, so the three cards glide
                        // together after each key press.
                        Row(
                            modifier = Modifier
                                .fillMaxHeight()
                                .offset { IntOffset(slideOffset.value.roundToInt(), 0) },
                            horizontalArrangement = Arrangement.spacedBy(CARD_GAP),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Divisor guarded to at least 1, though the early return already
                            // ensures at least one item.
                            val itemCount = row.items.size.coerceAtLeast(1)
                            // Without further pages the strip wraps around to the start of the row.
                            val upcoming = if (!row.canLoadMore && row.items.isNotEmpty()) {
                                (1..minOf(3, row.items.size - 1)).map { step ->
                                    row.items[(focusedIndex + step) % itemCount]
                                }
                            } else {
                                // With more pages to come there is no wrap; with 20 items and
                                // focusedIndex 18 only item 19 is shown.
                                row.items.drop(focusedIndex + 1).take(3)
                            }

                            for (card in upcoming) {
                                Box(
                                    Modifier
                                        .width(REGULAR_WIDTH)
                                        .fillMaxHeight()
                                        .clip(RoundedCornerShape(8.dp))
                                ) {
                                    // Each upcoming card keeps its own name as its accessibility
                                    // label.
                                    TvCardArt(card, card.name)

                                    // Series cards in continue-watching rows may get an episode
                                    // tag taken from their description.
                                    if (isContinueWatching && card.type == "series") {
                                        // Takes the text before the first " • " separator and
                                        // keeps it only if it matches the whole S-number-E-number
                                        // form; "S2E5 • Title" gives "S2E5", while "Pilot" gives
                                        // no tag.
                                        val episodeLabel = card.description
                                            ?.split(" \u2022 ")
                                            ?.firstOrNull()
                                            ?.takeIf { Pattern.compile("S\\d+E\\d+").matcher(it).matches() }
                                        if (episodeLabel != null) {
                                            Box(
                                                Modifier
                                                    .align(Alignment.BottomStart)
                                                    .padding(6.dp)
                                                    .clip(RoundedCornerShape(4.dp))
                                                    .background(Color.Black.copy(alpha = 0.72f))
                                                    .padding(horizontal = 5.dp, vertical = 2.dp)
                                            ) {
                                                Text(
                                                    text = episodeLabel,
                                                    color = Color.White,
                                                    fontSize = 11.sp,
                                                    fontWeight = FontWeight.SemiBold,
                                                )
                                            }
                                        }
                                    }

                                    // In the right strip the unwatched badge and progress bar are
                                    // shown for any row, not only continue-watching rows as on the
                                    // selected card.
                                    if (card.unwatchedCount > 0) {
                                        Box(
                                            Modifier
                                                .align(Alignment.TopEnd)
                                                .padding(5.dp)
                                                .clip(RoundedCornerShape(4.dp))
                                                .background(Color(0xCC000000))
                                                .padding(horizontal = 5.dp, vertical = 2.dp),
                                            contentAlignment = Alignment.Center,
                                        ) {
                                            // Same "+99" cap as the selected card, at a smaller
                                            // size.
                                            Text(
                                                text = if (card.unwatchedCount > 99) "+99" else "+${card.unwatchedCount}",
                                                color = Color.White,
                                                fontSize = 9.sp,
                                                fontWeight = FontWeight.Bold,
                                            )
                                        }
                                    }

                                    // Same 0 to 100 scale as the selector bar.
                                    if (card.progressPercent > 0) {
                                        LinearProgressIndicator(
                                            progress = { card.progressPercent / 100f },
                                            modifier = Modifier
                                                .align(Alignment.BottomCenter)
                                                .fillMaxWidth()
                                                .height(3.dp),
                                            color = Color(0xFFE50914),
                                            trackColor = Color.White.copy(alpha = 0.3f),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Info panel below the selector.
                Box(Modifier.fillMaxWidth().height(INFO_PANEL_HEIGHT)) {
                    // Info panel reads the same wrapped index, so it always describes the selected
                    // card.
                    val infoItem = row.items.getOrNull(focusedIndex % row.items.size.coerceAtLeast(1))
                    if (infoItem != null) {
                        Column(
                            Modifier
                                .padding(start = SELECTOR_X)
                                .width(SELECTOR_WIDTH)
                        ) {
                            // Only the exact "series" type counts as a show; every other type is
                            // labelled as a movie.
                            val isSeries = infoItem.type == "series"
                            // Builds the type label, the first genre, the year and the rating,
                            // skipping missing or blank parts and joining the rest with bullets,
                            // then clips the line to one row.
                            val meta = buildList {
                                add(stringResource(if (isSeries) R.string.type_show else R.string.type_movie))
                                val genre = infoItem.genres.firstOrNull()
                                if (genre != null) {
                                    // The genre goes through the same title formatting as row
                                    // titles.
                                    add(catalogRowTitle(genre))
                                }
                                infoItem.year?.takeIf { it.isNotBlank() }?.let { add(it) }
                                // The rating is prefixed with a star.
                                infoItem.imdbRating?.takeIf { it.isNotBlank() }?.let { add("\u2605 $it") }
                            }.joinToString(" \u2022 ")

                            Text(
                                text = meta,
                                color = Color.White,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )

                            // Localized overview first, then the item description; a blank result
                            // hides the block and its spacer.
                            val overview = (localizedContent[infoItem.id]?.overview ?: infoItem.description)
                                ?.takeIf { it.isNotBlank() }
                            if (overview != null) {
                                Spacer(Modifier.height(6.dp))
                                // Shrink-to-fit state like the title's, reset whenever the
                                // overview text changes.
                                var descFontSize by remember { mutableStateOf(14.sp) }
                                LaunchedEffect(overview) {
                                    descFontSize = 14.sp
                                }
                                // Three lines at most across the selector width; overflow shrinks
                                // the font instead of ellipsizing.
                                Text(
                                    text = overview,
                                    modifier = Modifier.width(SELECTOR_WIDTH),
                                    color = Color.White.copy(alpha = 0.8f),
                                    fontSize = descFontSize,
                                    lineHeight = descFontSize * 1.2f,
                                    overflow = TextOverflow.Clip,
                                    maxLines = 3,
                                    // Shrinks the overview until it fits.
                                    onTextLayout = { result ->
                                        if (result.hasVisualOverflow) {
                                            // Shrinks by 0.9 per overflowing layout: 14, 12.6,
                                            // 11.34 and so on until three lines fit.
                                            descFontSize *= 0.9f
                                        }
                                    },
                                )
                            }
                        }
                    }
                }
            }
        } else {
            // Inactive rows show a fixed-height strip of regular cards, clipped so nothing draws
            // past the row.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(REGULAR_HEIGHT)
                    .clipToBounds()
            ) {
                // With TalkBack on, the row scrolls and composes all items; otherwise scrolling is
                // off.
                val talkBackOn = rememberTalkBackOn()
                LazyRow(
                    contentPadding = PaddingValues(start = 32.dp),
                    horizontalArrangement = Arrangement.spacedBy(CARD_GAP),
                    userScrollEnabled = talkBackOn,
                ) {
                    // Without TalkBack only the first cards are composed.
                    val visibleItems = if (talkBackOn) row.items else row.items.take(6)
                    // Keyed by item id, so ids must be unique within the list being shown, as
                    // LazyRow requires distinct keys.
                    items(
                        count = visibleItems.size,
                        key = { index -> visibleItems[index].id },
                        contentType = { "card" },
                    ) { index ->
                        TvContentRowSectionItemContent(
                            visibleItems,
                            index,
                            onCardClick,
                            { item -> onCardLongClick?.invoke(item) },
                            isContinueWatching,
                        )
                    }
                }
            }
        }
    }
}
