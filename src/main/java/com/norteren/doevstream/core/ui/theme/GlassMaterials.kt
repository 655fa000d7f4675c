package com.norteren.doevstream.core.ui.theme

import androidx.compose.foundation.border
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint

/**
 * The page's haze source, provided by the navigation host. Null where no live blur is wanted;
 * glass surfaces then draw a flat translucent tint instead.
 */
val LocalHazeState = staticCompositionLocalOf<HazeState?> { null }

/** Glass styles of the phone screens. */
object GlassStyles {
    /** Lightest glass: blur 28 dp, near-black tint at ~50 %. */
    val ultraThin = HazeStyle(
        tint = HazeTint(Color(0x800A0A0A)),
        blurRadius = 28.dp,
        noiseFactor = 0.08f,
    )
}

/** Hairline brush of heavy glass: white at 40 % fading to 10 % along the diagonal. */
private val heavyGlassBorderBrush = Brush.linearGradient(
    colorStops = arrayOf(
        0.0f to Color.White.copy(alpha = 0.40f),
        1.0f to Color.White.copy(alpha = 0.10f),
    ),
)

/** 1.5 dp gradient hairline around a glass bar or panel. */
fun Modifier.heavyGlassBorder(shape: Shape): Modifier =
    border(width = 1.5.dp, brush = heavyGlassBorderBrush, shape = shape)

/**
 * White sheen over the top-left of the glass, drawn above the content and clipped to [shape];
 * transparent from 40 % of the diagonal on.
 */
fun Modifier.heavyGlassInnerHighlight(shape: Shape): Modifier =
    clip(shape).drawWithContent {
        drawContent()
        drawRect(
            brush = Brush.linearGradient(
                colorStops = arrayOf(
                    0.0f to Color.White.copy(alpha = 0.18f),
                    0.4f to Color.Transparent,
                    1.0f to Color.Transparent,
                ),
            ),
        )
    }
