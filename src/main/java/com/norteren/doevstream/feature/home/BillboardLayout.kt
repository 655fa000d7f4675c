/*
 * Computes the vertical layout of the home billboard from the status-bar inset and the screen
 * width, then uses it to fade list content below the card and to size an ambient glow behind it.
 * rememberBillboardLayoutOffsets builds one BillboardLayoutOffsets. fadeUnderBillboard takes its
 * cardBottom and fadeHeight, and BillboardAmbientProjection reads its cardBottom and cardCenter,
 * so the fade and the glow line up with the card when both are given the same offsets.
 */
package com.norteren.doevstream.feature.home

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.norteren.doevstream.core.ui.components.AmbientProjection

@Composable
fun rememberBillboardLayoutOffsets(): BillboardLayoutOffsets {
    val density = LocalDensity.current
    val statusBarHeight = with(density) { WindowInsets.statusBars.getTop(this).toDp() }
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // cardWidth is 0.5625 of the screen width less 16dp, and below it serves as the card's
    // vertical extent; a 960dp screen gives (960 - 16) * 0.5625 = 531dp.
    val cardWidth = (screenWidth - 16.dp) * 0.5625f
    val billboardTop = statusBarHeight + 118.dp
    // With a 24dp status bar and that 960dp screen, billboardTop is 142, cardBottom 142 + 8 + 531
    // = 681, cardCenter 142 + 8 + 265.5 = 415.5 and lazyColumnTopPad 681 + 24 + 8 = 713 dp.
    return BillboardLayoutOffsets(
        billboardTop = billboardTop,
        cardBottom = billboardTop + 8.dp + cardWidth,
        fadeHeight = 24.dp,
        lazyColumnTopPad = billboardTop + 8.dp + cardWidth + 24.dp + 8.dp,
        noBillboardTopPad = billboardTop,
        cardCenter = billboardTop + 8.dp + (0.5f * cardWidth)
    )
}

/** Fades content to transparent starting at [cardBottom] over [fadeHeight]. */
fun Modifier.fadeUnderBillboard(cardBottom: Dp, fadeHeight: Dp): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            // Content is drawn first so the DstIn rect can mask it, and the offscreen layer keeps
            // that mask from erasing whatever lies beneath this composable.
            drawContent()
            val cardBottomPx = cardBottom.toPx()
            // DstIn scales the content's alpha by the gradient, which clamps to black above
            // cardBottom and to transparent past cardBottom + fadeHeight, so content is kept above
            // the card bottom and cut off below the fade.
            drawRect(
                brush = Brush.verticalGradient(
                    listOf(Color.Black, Color.Transparent),
                    startY = cardBottomPx,
                    endY = cardBottomPx + fadeHeight.toPx(),
                ),
                blendMode = BlendMode.DstIn,
            )
        }

/** Renders the ambient projection below the billboard card. */
@Composable
fun BillboardAmbientProjection(color: Color, offsets: BillboardLayoutOffsets, modifier: Modifier = Modifier) {
    // intensity is the ratio cardCenter / cardBottom, which is below 1; with the example numbers
    // it is 415.5 / 681 ≈ 0.61.
    AmbientProjection(
        color = color,
        height = offsets.cardBottom,
        intensity = offsets.cardCenter / offsets.cardBottom,
        modifier = modifier,
    )
}
