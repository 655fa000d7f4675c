/*
 * Stacks four layers inside one Box: a black fill, the cross-faded image, a vertical scrim and a
 * horizontal scrim. Later children draw over earlier ones, so both scrims sit above the image.
 */
package com.norteren.doevstream.core.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/**
 * Full-screen backdrop behind a page: the image at [url] cross-fading to the next one, under a
 * scrim that darkens towards the bottom and left so text stays readable. A null url shows only
 * the black page.
 */
@Composable
fun BackdropLayers(url: String?, modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize().background(Color.Black)) {
        // Keyed on the url itself, so each change fades the old image out and the new one in over
        // 800 ms. A change to or from null fades to or from the black fill.
        Crossfade(
            targetState = url,
            animationSpec = tween(durationMillis = 800),
            label = "backdropLayers",
        ) { current ->
            if (current != null) {
                // Crop fills the whole screen and cuts off the overflow instead of leaving bars.
                AsyncImage(
                    model = current,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // Darkens from 35% black at the top, through 60% at 60% of the height, to 90% at the
        // bottom edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color.Black.copy(alpha = 0.35f),
                        0.6f to Color.Black.copy(alpha = 0.6f),
                        1f to Color.Black.copy(alpha = 0.9f),
                    ),
                ),
        )
        // Adds 60% black at the left edge, fading to clear at mid-width, so this layer leaves the
        // right half as it is.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to Color.Black.copy(alpha = 0.6f),
                        0.5f to Color.Transparent,
                    ),
                ),
        )
    }
}
