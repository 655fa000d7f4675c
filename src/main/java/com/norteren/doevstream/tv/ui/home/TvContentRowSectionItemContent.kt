/*
 * Draws one fixed-size card for the item at a given index in a TV home-screen row. A title
 * fallback, an asynchronously loaded image and optional overlays are layered in a Box. A
 * remembered flag, keyed on the image URL, hides the fallback once the image loads successfully.
 * Accessibility click and long-click actions call the caller's callbacks, and the episode-code,
 * unwatched-count and progress overlays each appear only when the item's fields call for them.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.components.TitleFallbackCard
import com.norteren.doevstream.core.ui.model.ContentItem

@Composable
internal fun LazyItemScope.TvContentRowSectionItemContent(
    items: List<ContentItem>,
    index: Int,
    onItemClick: (ContentItem) -> Unit,
    onLongPress: (ContentItem) -> Unit,
    showEpisodeLabels: Boolean,
) {
    // The caller must pass an index within the bounds of items, because the lookup throws
    // otherwise.
    val item = items[index]
    // stringResource is composable, so it is resolved here rather than inside the non-composable
    // semantics lambda.
    val cardDescription = stringResource(R.string.card_open_action, item.name)

    Box(
        modifier = Modifier
            .width(REGULAR_WIDTH)
            .height(REGULAR_HEIGHT)
            .clip(RoundedCornerShape(8.dp))
            .semantics {
                contentDescription = cardDescription
                // Both action handlers return true to report that the action was handled.
                onClick {
                    onItemClick(item)
                    true
                }
                onLongClick {
                    onLongPress(item)
                    true
                }
            },
    ) {
        // The poster is preferred, then the background, and blank strings count as absent. For
        // example, a blank poster with a set background uses the background, and if both are null
        // or blank the result is null.
        val poster = item.poster?.takeIf { it.isNotBlank() } ?: item.background?.takeIf { it.isNotBlank() }
        val cardName = item.name
        // Because the flag is keyed on poster, a new URL resets it to false, so the fallback shows
        // again until the new image arrives.
        val imageReady = remember(poster) { mutableStateOf(false) }
        // The title card stays visible until the poster has loaded.
        if (poster == null || !imageReady.value) {
            TitleFallbackCard(cardName, Modifier.matchParentSize())
        }

        // The image sits above the fallback, so it covers the title card as soon as it draws.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(poster)
                .build(),
            contentDescription = cardName,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
            onSuccess = remember(imageReady) { { _: AsyncImagePainter.State.Success -> imageReady.value = true } },
        )

        if (showEpisodeLabels && item.type == "series") {
            // Episode code (e.g. S1E2) taken from the first part of the description.
            val epNum = item.description?.split(" \u2022 ")?.firstOrNull()?.takeIf { s -> s.matches(Regex("S\\d+E\\d+")) }
            if (epNum != null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xFF000000).copy(alpha = 0.72f))
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                ) {
                    Text(
                        text = epNum,
                        fontSize = 11.sp,
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        // The badge is omitted when the count is zero or negative.
        if (item.unwatchedCount > 0) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(5.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color(0xCC000000))
                    .padding(horizontal = 5.dp, vertical = 2.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = if (item.unwatchedCount > 99) "+99" else "+${item.unwatchedCount}",
                    fontSize = 9.sp,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        if (item.progressPercent > 0) {
            LinearProgressIndicator(
                progress = remember(item) { { maxOf(0.01f, item.progressPercent / 100f) } },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(3.dp),
                color = Color(0xFFE50914),
                trackColor = Color.White.copy(alpha = 0.3f),
                strokeCap = StrokeCap.Butt,
                gapSize = 0.dp,
                drawStopIndicator = {},
            )
        }
    }
}
