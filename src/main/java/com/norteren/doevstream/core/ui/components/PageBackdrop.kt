package com.norteren.doevstream.core.ui.components

import android.util.Log
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PixelMap
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import kotlinx.coroutines.delay

/**
 * Provides the backdrop image URLs for [PageBackdrop] across a subtree. An empty list means no
 * backdrop is drawn.
 */
val LocalBackdropUrls = compositionLocalOf<List<String>> { emptyList() }

private val backdropFrost = HazeStyle(
    tint = HazeTint(Color(0x990A0A0A)),
    blurRadius = 52.dp,
    noiseFactor = 0.04f,
)

/** Blurred page background picked at random from [LocalBackdropUrls]; no-op if the list is empty. */
@Composable
fun PageBackdrop(modifier: Modifier = Modifier) {
    val urls = LocalBackdropUrls.current
    val url = rememberRandomBackdropUrl(urls) ?: return

    val hazeState = remember { HazeState() }
    val layer = rememberGraphicsLayer()
    var frozen by remember { mutableStateOf<ImageBitmap?>(null) }
    var loaded by remember { mutableStateOf(false) }
    var boxSize by remember { mutableStateOf(IntSize.Zero) }

    // Once the image has loaded and the box is measured, snapshot the blurred layer after a
    // second and draw that bitmap instead of the live blur.
    LaunchedEffect(loaded, boxSize) {
        // A size or load change drops the old snapshot, so the live blur draws until a new capture
        // matches the current box.
        frozen = null
        if (!loaded || boxSize == IntSize.Zero) return@LaunchedEffect
        delay(1_000)
        // If the read-back throws or looks incomplete, frozen stays null and the live blur keeps
        // drawing.
        frozen = runCatching { layer.toImageBitmap() }
            .getOrNull()
            ?.takeIf(::looksComplete)
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .onSizeChanged { boxSize = it }
            .drawWithContent {
                val capturedBlur = frozen
                // A snapshot taken at another size is never stretched; the live path is used until
                // a matching capture exists.
                if (capturedBlur != null &&
                    capturedBlur.width == size.width.toInt() &&
                    capturedBlur.height == size.height.toInt()
                ) {
                    drawImage(capturedBlur)
                } else {
                    // The live path re-records the layer every frame, so that is what
                    // toImageBitmap captures; while the snapshot is drawn, the layer is not
                    // re-recorded.
                    layer.record { this@drawWithContent.drawContent() }
                    drawLayer(layer)
                }
            },
    ) {
        Crossfade(
            targetState = url,
            animationSpec = tween(800),
            label = "page_backdrop_crossfade",
        ) { backdropUrl ->
            AsyncImage(
                model = backdropUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().hazeSource(hazeState),
                onSuccess = { loaded = true },
                contentScale = ContentScale.Crop,
            )
        }
        Box(modifier = Modifier.fillMaxSize().hazeEffect(state = hazeState, style = backdropFrost))
    }
}

/** False when the snapshot is too small, or its bottom strip is black while its top strip is not. */
private fun looksComplete(bitmap: ImageBitmap): Boolean {
    val width = bitmap.width
    val height = bitmap.height
    // Below 8 pixels, rows would be 0 and both strips would be empty.
    if (width < 8 || height < 8) return false
    val pixels = bitmap.toPixelMap()

    // For example, height 800 gives rows 100, so the strips are rows 0 to 99 and rows 700 to 799.
    val rows = height / 8
    val bottomMiss = stripAllBlack(width, pixels, height - rows, height)
    val topMiss = stripAllBlack(width, pixels, 0, rows)
    if (bottomMiss && !topMiss) {
        Log.w("PageBackdrop", "blur read-back incomplete on this GPU; keeping the live blur")
        return false
    }
    return true
}

/** True when eight sampled columns of the rows from [top] until [bottom] are all (nearly) black. */
private fun stripAllBlack(
    width: Int,
    pixels: PixelMap,
    top: Int,
    bottom: Int,
): Boolean {
    repeat(8) { index ->
        val x = ((index * 2) + 1) * (width - 1) / 16
        // About four rows per strip; a 100-row strip samples offsets 0, 25, 50 and 75.
        val step = maxOf(1, (bottom - top) / 4)
        for (y in (top until bottom) step step) {
            val color = pixels[x, y]
            // 0.004 is just above 1/255, so an 8-bit channel value of 1 still counts as black.
            if (color.red > 0.004f || color.green > 0.004f || color.blue > 0.004f) return false
        }
    }
    return true
}

/** Picks one of [urls] at random once and keeps it across recompositions. */
@Composable
fun rememberRandomBackdropUrl(urls: List<String>): String? {
    var picked by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(urls) {
        // Set only once, so later URL lists never replace the pick; it is null on the first
        // composition and for an empty list.
        if (picked == null && urls.isNotEmpty()) picked = urls.random()
    }
    return picked
}
