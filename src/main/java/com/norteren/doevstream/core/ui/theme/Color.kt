package com.norteren.doevstream.core.ui.theme

import androidx.compose.ui.graphics.Color

// Design tokens of the phone screens (the TV screens have their own in tv.ui.theme).

/** Brand accent; the same red as TvColors.BrandRed. */
val DoevRed = Color(0xFFE50914)
/** Solid surface behind cards and their loading state. */
val BackgroundCard = Color(0xFF1A1A1A)
val TextPrimary = Color.White
val TextSecondary = Color(0xFFB3B3B3)

/**
 * Named colour tokens for the phone screens, in the same casing as TvColors.
 */
object DoevColors {
    /** Full-screen page background. */
    val Background = Color(0xFF0A0A0A)
    /** Cards and rows raised above the page background. */
    val SurfaceElevated = Color(0xFF1F1F1F)
    val TextPrimary = Color.White
    val TextSecondary = Color(0xFFB3B3B3)
    /** Hints and footnotes, dimmer than TextSecondary. */
    val TextTertiary = Color(0xFF808080)
}
