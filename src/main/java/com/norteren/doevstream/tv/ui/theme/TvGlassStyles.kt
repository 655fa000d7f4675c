package com.norteren.doevstream.tv.ui.theme

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/**
 * Glass styles, from lightest to most opaque:
 *
 *   ultraThin   blur 28 dp, near-black tint at ~50 %, noise 0.08
 *   thin        blur 22 dp, near-black tint at ~60 %, noise 0.08
 *   regular     blur 18 dp, near-black tint at ~70 %, noise 0.06
 */
object TvGlassStyles {

    /** Lightest glass. */
    val ultraThin = HazeStyle(
        tint = HazeTint(Color(0x800A0A0A)),
        blurRadius = 28.dp,
        noiseFactor = 0.08f,
    )

    /** Slightly heavier glass. */
    val thin = HazeStyle(
        tint = HazeTint(Color(0x990A0A0A)),
        blurRadius = 22.dp,
        noiseFactor = 0.08f,
    )

    /** Most opaque glass. */
    val regular = HazeStyle(
        tint = HazeTint(Color(0xB30A0A0A)),
        blurRadius = 18.dp,
        noiseFactor = 0.06f,
    )
}

// ── Modifiers ─────────────────────────────────────────────────────────────────

/** Two-stop hairline brush: white at 30 % alpha to white at 8 % alpha. */
private val tvGlassBorderBrush = Brush.linearGradient(
    colorStops = arrayOf(
        0.0f to Color.White.copy(alpha = 0.30f),
        1.0f to Color.White.copy(alpha = 0.08f),
    ),
)

/**
 * Static glass approximation: the style's first tint as background (near-black
 * when there is none), plus the two-stop border and inner highlight.
 */
fun Modifier.tvGlass(hazeState: HazeState?, style: HazeStyle = TvGlassStyles.ultraThin, shape: Shape): Modifier =
    this
        .background(style.tints.firstOrNull()?.color ?: Color(0xCC0A0A0A), shape)
        .tvGlassBorder(shape)
        .tvGlassInnerHighlight()

/**
 * 1.2 dp hairline drawn with [tvGlassBorderBrush].
 */
fun Modifier.tvGlassBorder(shape: Shape): Modifier {
    // With the default start and end, linearGradient runs from top-left to bottom-right of the
    // bounds, so the border fades along that diagonal.
    return border(width = 1.2.dp, brush = tvGlassBorderBrush, shape = shape)
}

/**
 * Inner highlight: a white→transparent gradient drawn over the content,
 * fully transparent from 35 % of the gradient onward.
 */
fun Modifier.tvGlassInnerHighlight(): Modifier =
    drawWithContent {
        // Content is drawn first so the highlight sits on top of the children, not beneath them.
        drawContent()
        val highlightAlpha = 0.14f
        // The white fades out over the first 35 % of the top-left to bottom-right diagonal. The 1f
        // stop keeps the remainder transparent.
        val frac = 0.35f
        // With no size given, the rect fills the full draw bounds. It is not clipped to the glass
        // shape.
        drawRect(
            brush = Brush.linearGradient(
                colorStops = arrayOf(
                    0.0f to Color.White.copy(alpha = highlightAlpha),
                    frac to Color.Transparent,
                    1f to Color.Transparent,
                ),
            ),
        )
    }

/**
 * Live-blur variant — Modifier.hazeEffect when a HazeState is provided,
 * falling back to the alpha-tint approximation when [hazeState] is null.
 */
fun Modifier.tvGlassLive(
    hazeState: dev.chrisbanes.haze.HazeState?,
    style: HazeStyle,
    shape: Shape,
): Modifier {
    // The haze blur takes the place of the flat tinted background. The border and highlight are
    // the same on both paths.
    return if (hazeState != null) {
        this.hazeEffect(hazeState, style)
            .tvGlassBorder(shape)
            .tvGlassInnerHighlight()
    } else {
        // tvGlass uses the style's first tint as a flat colour, or 0xCC0A0A0A when the style has
        // none.
        tvGlass(null, style, shape)
    }
}
