/*
 * Shows a TV home-screen hero banner for one item, picked by a rotating index into the items list
 * or by a pinned item. The banner stacks the artwork, an optional trailer, darkening gradients,
 * the title or logo, a metadata line, an overview, and Play and More Info buttons. The index is
 * local state and moves forward in two ways: a 15-second timer, or the end of a trailer. Because
 * the timer effect is keyed on the index, it relaunches after every advance. Both buttons share
 * one focus flag, which fades them in and brightens the border. AutoSizeText shrinks the overview
 * until it fits before drawing it.
 */
package com.norteren.doevstream.tv.ui.home

import android.view.KeyEvent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norteren.doevstream.core.network.LocalizedContent
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.tour.TourStore
import com.norteren.doevstream.core.ui.util.catalogRowTitle
import com.norteren.doevstream.core.ui.util.runtimeText
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.components.BillboardTrailerBackground
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.theme.TvColors
import kotlinx.coroutines.delay

/**
 * Billboard that rotates through [items] every 15 seconds unless an item is given or
 * rotation is paused, showing the hero art or trailer, titles, metadata and actions.
 */
@Composable
fun TvBillboard(
    items: List<ContentItem>,
    item: ContentItem? = null,
    onItemSelected: (ContentItem) -> Unit,
    onItemClick: (ContentItem) -> Unit,
    playFocusRequester: FocusRequester? = null,
    playFocused: Boolean = true,
    onDownPressed: (() -> Unit)? = null,
    onUpPressed: (() -> Unit)? = null,
    onMoreInfoPressed: (() -> Unit)? = null,
    onIndexChanged: (Int) -> Unit = {},
    rotationPaused: Boolean = false,
    trailerUrl: String? = null,
    backgroundUrl: String? = null,
    onTrailerEnded: () -> Unit = {},
    content: Map<String, LocalizedContent> = emptyMap(),
    modifier: Modifier = Modifier
) {
    // With no items nothing is composed; this also protects the modulo by items.size and
    // coerceIn(0, items.size - 1), which would throw for an empty range.
    if (items.isEmpty()) return

    var currentIndex by remember { mutableIntStateOf(0) }
    // Effects run after composition, so currentIndex can still point past a shortened list for one
    // pass. For example, index 4 with a new 3-item list gives safeIndex 2 until the reset effect
    // below sets it to 0.
    val safeIndex = currentIndex.coerceIn(0, items.size - 1)
    // True while either button holds focus. It drives the button fade and the white border.
    var buttonsVisible by remember { mutableStateOf(false) }
    val buttonAlpha by animateFloatAsState(
        targetValue = if (buttonsVisible) 1f else 0f,
        animationSpec = tween(200),
        label = "buttonAlpha"
    )
    // The artwork fades as this rises (its alpha is 1 - trailerAlpha), so the trailer crossfades
    // over the image in 500 ms.
    val trailerAlpha by animateFloatAsState(
        targetValue = if (trailerUrl != null) 1f else 0f,
        animationSpec = tween(500),
        label = "trailerAlpha"
    )

    // Relaunches whenever the list changes and returns to the first item only if the old index no
    // longer fits.
    LaunchedEffect(items) {
        if (currentIndex > items.lastIndex) {
            currentIndex = 0
        }
    }

    // Runs for the initial 0 and for every later index, whether the timer or a trailer end moved
    // it.
    LaunchedEffect(currentIndex) {
        onIndexChanged(currentIndex)
    }

    // Keyed on currentIndex, so any advance restarts the 15-second wait from zero. A pinned item
    // or paused rotation stops rotation until either changes.
    LaunchedEffect(currentIndex, item, rotationPaused) {
        if (item != null || rotationPaused) return@LaunchedEffect
        // While the tour window is open at a tick, the loop waits another 15 seconds instead of
        // advancing. After one advance it breaks, because the index change relaunches this effect
        // anyway.
        while (true) {
            delay(15_000)
            if (!TourStore.windowOpen.value) {
                // Wraps to the start. With 3 items, index 2 becomes (2 + 1) % 3 = 0.
                currentIndex = (currentIndex + 1) % items.size
                break
            }
        }
    }

    // A pinned item always wins over the rotated one, even though the index keeps counting.
    val focusedItem = item ?: items[safeIndex]

    Box(modifier = modifier) {
        Box(
            modifier = Modifier
                .padding(start = 32.dp, top = 52.dp, end = 32.dp)
                .fillMaxSize()
                .clip(RoundedCornerShape(12.dp))
                .border(
                    1.5.dp,
                    if (buttonsVisible) Color.White else Color.White.copy(alpha = 0.3f),
                    RoundedCornerShape(12.dp)
                )
        ) {
            // Falls back to the poster when the background is null or blank.
            val heroImage = focusedItem.background?.takeIf { it.isNotBlank() } ?: focusedItem.poster
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(heroImage).build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize().alpha(1f - trailerAlpha),
                contentScale = ContentScale.Crop
            )

            if (trailerUrl != null) {
                // Keying on the URL gives each trailer a fresh player composition instead of
                // reusing state from the previous one.
                key(trailerUrl) {
                    BillboardTrailerBackground(
                        trailerUrl,
                        backgroundUrl,
                        true,
                        false,
                        "billboard",
                        {
                            // This lambda advances to the next item and then calls onTrailerEnded.
                            // The lambda after it calls onTrailerEnded without advancing.
                            currentIndex = (currentIndex + 1) % items.size
                            onTrailerEnded()
                        },
                        { onTrailerEnded() },
                        Modifier.fillMaxSize()
                    )
                }
            }

            // Darkening gradients so the text and buttons stay readable over the artwork
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Each gradient below spans the full canvas (start 0, end at full size), but its
                // rect covers only part of it. So the stops are fractions of the whole banner, not
                // of the rect.
                val canvasWidth = size.width
                val canvasHeight = size.height
                // Bottom 60%: transparent at 40% of the height, deepening to black at the bottom
                // edge, behind the text block.
                drawRect(
                    brush = Brush.verticalGradient(
                        0.4f to Color.Transparent,
                        1f to Color.Black,
                        startY = 0f,
                        endY = canvasHeight
                    ),
                    topLeft = Offset(0f, 0.4f * canvasHeight),
                    size = Size(canvasWidth, 0.6f * canvasHeight)
                )
                // Left half: 85% black at the left edge, fading to transparent at the middle.
                drawRect(
                    brush = Brush.horizontalGradient(
                        0f to Color.Black.copy(alpha = 0.85f),
                        0.5f to Color.Transparent,
                        startX = 0f,
                        endX = canvasWidth
                    ),
                    topLeft = Offset.Zero,
                    size = Size(0.5f * canvasWidth, canvasHeight)
                )
                // Right half mirrors the left: transparent at the middle, 85% black at the right
                // edge.
                drawRect(
                    brush = Brush.horizontalGradient(
                        0.5f to Color.Transparent,
                        1f to Color.Black.copy(alpha = 0.85f),
                        startX = 0f,
                        endX = canvasWidth
                    ),
                    topLeft = Offset(0.5f * canvasWidth, 0f),
                    size = Size(0.5f * canvasWidth, canvasHeight)
                )
                // Top 15% gets a light 30% black fade so the upper edge of the art is subdued.
                drawRect(
                    brush = Brush.verticalGradient(
                        0f to Color.Black.copy(alpha = 0.3f),
                        0.15f to Color.Transparent,
                        startY = 0f,
                        endY = canvasHeight
                    ),
                    topLeft = Offset.Zero,
                    size = Size(canvasWidth, canvasHeight * 0.15f)
                )
            }

            // The 280 dp end padding keeps the text block off the right side of the banner.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 32.dp, end = 280.dp, bottom = 32.dp)
            ) {
                Column {
                    // Localized data is looked up by item id and overrides each field on its own;
                    // a missing name or overview falls back to the item's own value.
                    val localized = content[focusedItem.id]
                    val displayName = localized?.name ?: focusedItem.name
                    val displayOverview = localized?.overview ?: focusedItem.description

                    // The let returns Unit, which is non-null, so the title Text appears only when
                    // the logo is null or blank.
                    focusedItem.logo?.takeIf { it.isNotBlank() }?.let { logoUrl ->
                        AsyncImage(
                            model = logoUrl,
                            contentDescription = displayName,
                            modifier = Modifier
                                .fillMaxWidth(0.4f)
                                .heightIn(max = 110.dp),
                            contentScale = ContentScale.Fit
                        )
                    } ?: Text(
                        text = displayName,
                        color = Color.White,
                        fontSize = 48.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 54.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    Spacer(Modifier.height(10.dp))
                    // Any type other than "series" is labelled as a movie.
                    val typeLabel = if (focusedItem.type == "series") stringResource(R.string.tv_home_type_show) else stringResource(R.string.tv_home_type_movie)
                    // Order is type label, at most the first two genres, year, then runtime. Blank
                    // year or runtime is skipped, so a series with three genres and no year or
                    // runtime lists just the label and two genres.
                    val details = buildList {
                        add(typeLabel)
                        focusedItem.genres.take(2).forEach { add(catalogRowTitle(it)) }
                        focusedItem.year?.takeIf { it.isNotBlank() }?.let { add(it) }
                        focusedItem.runtime?.takeIf { it.isNotBlank() }?.let { add(runtimeText(it)) }
                    }
                    Text(
                        text = buildString {
                            // The bullet is added only before the second and later entries, so
                            // there is no leading or trailing separator.
                            details.forEachIndexed { index, value ->
                                if (index > 0) append(" • ")
                                append(value)
                            }
                        },
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        color = TvColors.TextMeta
                    )
                    // The spacer and overview are both dropped when the overview is null or blank,
                    // so the gap does not linger.
                    if (!displayOverview.isNullOrBlank()) {
                        Spacer(Modifier.height(10.dp))
                        AutoSizeText(
                            text = displayOverview,
                            maxLines = 6,
                            color = Color.White.copy(alpha = 0.8f),
                            lineHeight = 20.sp
                        )
                    }
                    Spacer(Modifier.height(22.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Only Play receives the caller's focus requester. Gaining focus on either
                        // button sets the shared flag and calls onMoreInfoPressed.
                        BillboardPlayButton(
                            onClick = { onItemSelected(focusedItem) },
                            focusRequester = playFocusRequester,
                            focused = playFocused,
                            onDownPressed = onDownPressed,
                            onUpPressed = onUpPressed,
                            alpha = buttonAlpha,
                            onFocusChanged = {
                                buttonsVisible = it
                                if (it) onMoreInfoPressed?.invoke()
                            }
                        )
                        BillboardMoreInfoButton(
                            onClick = { onItemClick(focusedItem) },
                            focused = playFocused,
                            onDownPressed = onDownPressed,
                            onUpPressed = onUpPressed,
                            alpha = buttonAlpha,
                            onFocusChanged = {
                                buttonsVisible = it
                                if (it) onMoreInfoPressed?.invoke()
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Solid white Play button with a black icon and label. Its focus state, its up/down key handling
 * and its focus requester come from the billboard.
 */
@Composable
private fun BillboardPlayButton(
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    focused: Boolean = true,
    onDownPressed: (() -> Unit)? = null,
    onUpPressed: (() -> Unit)? = null,
    alpha: Float = 1f,
    onFocusChanged: (Boolean) -> Unit = {}
) {
    // Set from tvClickable's focus callback, so it tracks focus rather than presses. When true,
    // the fill dims to 88% white.
    var pressed by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(4.dp)
    Row(
        modifier = Modifier
            .alpha(alpha)
            .height(44.dp)
            .widthIn(min = 160.dp)
            .clip(shape)
            .background(if (pressed) Color.White.copy(alpha = 0.88f) else Color.White, shape)
            .focusProperties { canFocus = focused }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onPreviewKeyEvent {
                // Down and up key-down events call the matching handler and are consumed only when
                // that handler is non-null. Otherwise they return false so normal focus movement
                // handles them.
                if (it.nativeKeyEvent.action == KeyEvent.ACTION_DOWN && it.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { onDownPressed?.invoke(); onDownPressed != null } else if (it.nativeKeyEvent.action == KeyEvent.ACTION_DOWN && it.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_UP) { onUpPressed?.invoke(); onUpPressed != null } else false
            }
            .tvClickable(onClick = onClick, onFocusChanged = {
                pressed = it
                onFocusChanged(it)
            })
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = Color.Black
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.tv_home_play),
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * Same layout and key handling as the Play button, but with an info-coloured fill and a white icon
 * and label. It has no focus requester, so the caller cannot target it directly.
 */
@Composable
private fun BillboardMoreInfoButton(
    onClick: () -> Unit,
    focused: Boolean = true,
    onDownPressed: (() -> Unit)? = null,
    onUpPressed: (() -> Unit)? = null,
    alpha: Float = 1f,
    onFocusChanged: (Boolean) -> Unit = {}
) {
    // Like the Play button, this follows focus through tvClickable. When true, the info fill drops
    // to 75% alpha.
    var pressed by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(4.dp)
    Row(
        modifier = Modifier
            .alpha(alpha)
            .height(44.dp)
            .widthIn(min = 160.dp)
            .clip(shape)
            .background(if (pressed) TvColors.InfoFill.copy(alpha = 0.75f) else TvColors.InfoFill, shape)
            .focusProperties { canFocus = focused }
            .onPreviewKeyEvent {
                // Up and down are consumed only when a handler is supplied, as on the Play button.
                if (it.nativeKeyEvent.action == KeyEvent.ACTION_DOWN && it.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { onDownPressed?.invoke(); onDownPressed != null } else if (it.nativeKeyEvent.action == KeyEvent.ACTION_DOWN && it.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_UP) { onUpPressed?.invoke(); onUpPressed != null } else false
            }
            .tvClickable(onClick = onClick, onFocusChanged = {
                pressed = it
                onFocusChanged(it)
            })
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.tv_home_more_info),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * Text that shrinks its font size in half-sp steps (down to 11sp) until it fits,
 * and is only drawn once a fitting size has been found.
 */
@Composable
private fun AutoSizeText(
    text: String,
    maxLines: Int,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    lineHeight: TextUnit = TextUnit.Unspecified
) {
    // Keyed on text, so a new overview starts again at 16 sp and stays hidden until it fits.
    var fontSize by remember(text) { mutableStateOf(16.sp) }
    var readyToDraw by remember(text) { mutableStateOf(false) }
    Text(
        text = text,
        modifier = modifier.drawWithContent { if (readyToDraw) drawContent() },
        color = color,
        fontSize = fontSize,
        lineHeight = lineHeight,
        overflow = TextOverflow.Visible,
        maxLines = maxLines,
        onTextLayout = { result ->
            if (result.hasVisualOverflow && fontSize.value > 11f) {
                // Each shrink changes state, which triggers another layout and another callback.
                // Text that fits at 14 sp takes four steps (16 → 15.5 → 15 → 14.5 → 14); the floor
                // at 11 sp is reached after ten steps.
                fontSize = (fontSize.value - 0.5f).sp
            } else {
                // Reached when the text fits or the size has hit 11 sp. In the second case the
                // text is drawn at 11 sp even if it still overflows its line limit.
                readyToDraw = true
            }
        }
    )
}
