/*
 * Draws one media card for a content row: an image, a watch-progress bar, an unwatched-count
 * badge, focus and expanded overlays, an optional trailer and a title and year line underneath.
 * ContentCard is the public entry point and only forwards to PhoneContentCard, filling in the open
 * action. The card holds no state of its own: the caller owns the isFocused, isExpanded and
 * isDimmed flags, and each of them drives animated size, scale, alpha, shadow and border values. A
 * tap calls onClick, while the accessibility open action calls onOpen.
 */
package com.norteren.doevstream.core.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.theme.BackgroundCard
import com.norteren.doevstream.core.ui.theme.DoevRed
import com.norteren.doevstream.core.ui.theme.TextPrimary
import com.norteren.doevstream.core.ui.theme.TextSecondary

@Composable
fun ContentCard(
    item: ContentItem,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    onFocusChanged: ((Boolean) -> Unit)? = null,
    modifier: Modifier = Modifier,
    width: Dp = 120.dp,
    height: Dp = 180.dp,
    isFocused: Boolean = false,
    showTitle: Boolean = true,
    isExpanded: Boolean = false,
    isDimmed: Boolean = false,
    trailerUrl: String? = null,
    trailerTitle: String? = null,
    onTrailerEnd: () -> Unit = {},
    onOpen: (() -> Unit)? = null
) {
    // When no separate open action is given, the accessibility open action falls back to the same
    // callback as a tap.
    PhoneContentCard(
        item,
        onClick,
        onOpen ?: onClick,
        onLongClick,
        modifier,
        width,
        height,
        isFocused,
        showTitle,
        isExpanded,
        isDimmed,
        trailerUrl,
        trailerTitle,
        onTrailerEnd
    )
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PhoneContentCard(
    item: ContentItem,
    onClick: () -> Unit,
    onOpen: () -> Unit,
    onLongClick: (() -> Unit)?,
    modifier: Modifier,
    width: Dp,
    height: Dp,
    isFocused: Boolean,
    showTitle: Boolean,
    isExpanded: Boolean,
    isDimmed: Boolean,
    trailerUrl: String?,
    trailerTitle: String?,
    onTrailerEnd: () -> Unit
) {
    // The label is formatted with the item name and is used only by the semantics open action
    // below.
    val openActionLabel = stringResource(R.string.card_open_action, item.name)
    val shape = RoundedCornerShape(8.dp)
    // An expanded card ignores the height argument and becomes a fixed 214 by 120 dp landscape
    // box, so a default 120 by 180 card turns from portrait into a wide shape that fits the
    // background image.
    val targetHeight = if (isExpanded) 120.dp else height
    // A damping ratio of 0.5 is underdamped, so size and scale overshoot slightly before they
    // settle, which gives a small bounce.
    val animatedWidth by animateDpAsState(
        targetValue = if (isExpanded) 214.dp else width,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "phoneCardWidth"
    )
    val animatedHeight by animateDpAsState(
        targetValue = targetHeight,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "phoneCardHeight"
    )
    // Scale is applied in the graphics layer and does not change the measured size. A focused 120
    // dp card draws about 126 dp wide without pushing its neighbours.
    val scale by animateFloatAsState(
        targetValue = if (isFocused && !isExpanded) 1.05f else 1f,
        animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
        label = "phoneCardScale"
    )
    // Expansion overrides dimming, so an expanded card stays fully opaque even while isDimmed is
    // true.
    val dim by animateFloatAsState(
        targetValue = if (isDimmed && !isExpanded) 0.55f else 1f,
        animationSpec = tween(durationMillis = 200),
        label = "phoneCardDim"
    )
    // The glow is a shadow elevation that grows to 16 dp only while expanded.
    val glow by animateDpAsState(
        targetValue = if (isExpanded) 16.dp else 0.dp,
        animationSpec = tween(durationMillis = 200),
        label = "phoneCardGlow"
    )

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The expanded border takes priority over the focus border, and a card that is neither
        // gets no border.
        val borderModifier = if (isExpanded) {
            Modifier.border(2.dp, Color.White.copy(alpha = 0.9f), shape)
        } else if (isFocused) {
            Modifier.border(2.dp, Color.White, shape)
        } else {
            Modifier
        }
        // combinedClickable is used only when a long-press handler exists, so that plain cards
        // keep the simpler click handling.
        val clickModifier = if (onLongClick != null) {
            Modifier.combinedClickable(onLongClick = onLongClick, onClick = onClick)
        } else {
            Modifier.clickable(onClick = onClick)
        }
        // Modifier order matters here. The graphics layer comes first so that scale and alpha
        // affect everything after it. The shadow comes before the clip so that clipping does not
        // cut it off. The clip comes before the background and border so that both follow the
        // rounded shape.
        Box(
            modifier = Modifier
                .width(animatedWidth)
                .height(animatedHeight)
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                    alpha = dim
                }
                .shadow(elevation = glow, shape = shape)
                .clip(shape)
                .background(BackgroundCard)
                .then(borderModifier)
                .semantics {
                    contentDescription = item.name
                    // The custom open action calls onOpen and returns true to report the action as
                    // handled.
                    onClick(label = openActionLabel) {
                        onOpen()
                        true
                    }
                }
                .then(clickModifier)
                .clearAndSetSemantics { }
        ) {
            val context = LocalContext.current
            // Switching isExpanded crossfades over 300 ms between the poster and background
            // versions of the image.
            Crossfade(
                targetState = isExpanded,
                animationSpec = tween(durationMillis = 300),
                label = "phoneCardImage"
            ) { showBackground ->
                // The expanded card prefers the wide background, the normal card the poster.
                val imageUrl = if (showBackground) {
                    // If both URLs are null, Coil treats the null data as a failed request, so the
                    // error slot shows the title fallback.
                    item.background ?: item.poster
                } else {
                    item.poster ?: item.background
                }
                // Both the memory and disk caches are enabled. While loading, the slot shows a
                // plain card-coloured box, and on failure it shows the item name as text in place
                // of the image.
                SubcomposeAsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build(),
                    contentDescription = stringResource(R.string.card_poster_desc, item.name),
                    modifier = Modifier.fillMaxSize(),
                    loading = {
                        Box(modifier = Modifier.fillMaxSize().background(BackgroundCard))
                    },
                    error = {
                        TitleFallbackCard(item.name, Modifier.fillMaxSize(), 12.sp)
                    }
                )
            }

            // The trailer covers the image only while the card is expanded and has a URL. The same
            // end callback is passed into both callback slots of the trailer surface.
            if (isExpanded && trailerUrl != null) {
                PhoneTrailerSurface(
                    trailerUrl,
                    trailerTitle,
                    onTrailerEnd,
                    onTrailerEnd,
                    Modifier.fillMaxSize()
                )
            }

            // progressPercent is read as 0 to 100 and scaled to a fraction, so 45 gives 0.45. The
            // bar is hidden at 0 or below.
            if (item.progressPercent > 0) {
                LinearProgressIndicator(
                    progress = { item.progressPercent / 100f },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .height(3.dp),
                    color = DoevRed,
                    trackColor = Color.DarkGray
                )
            }

            if (item.unwatchedCount > 0) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(5.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xCC000000))
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Counts above 99 are capped in the label, so 150 shows "+99" and 7 shows
                    // "+7".
                    Text(
                        text = if (item.unwatchedCount > 99) "+99" else "+${item.unwatchedCount}",
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // The hint to tap and open appears only on the expanded card, in its bottom-right
            // corner.
            if (isExpanded) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color.Black.copy(alpha = 0.6f))
                        .padding(horizontal = 6.dp, vertical = 3.dp)
                ) {
                    Text(
                        text = stringResource(R.string.card_tap_to_open),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // The resume strip appears only on a focused card that is not expanded, over the
            // bottom edge where the progress bar also sits.
            if (isFocused && !isExpanded) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.7f))
                        .padding(4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.card_resume),
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // The title block is dropped while the card is expanded or dimmed. It uses the width
        // argument rather than the animated width, so the text keeps the normal card's width.
        if (showTitle && !isExpanded && !isDimmed) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = item.name,
                modifier = Modifier.width(width),
                color = TextPrimary,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The year line is shown only when the item has a year, and it is not given a fixed
            // width.
            if (item.year != null) {
                Text(
                    text = item.year,
                    color = TextSecondary,
                    fontSize = 10.sp,
                    maxLines = 1
                )
            }
        }
    }
}
