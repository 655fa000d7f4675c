package com.norteren.doevstream.tv.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Named colour tokens for the TV module.
 */
object TvColors {
    // Backgrounds
    /** Full-screen backdrop. */
    val Background = Color(0xFF000000)
    val SurfaceDim = Color(0xFF141414)
    /** Solid card surface. */
    val SurfaceCard = Color(0xFF1A1A1A)

    // Nav pill
    val NavPillActive = Color(0xFFFFFFFF)        // solid white
    val NavTextActive = Color(0xFF000000)        // black text on the active pill
    val NavTextInactive = Color(0xD9FFFFFF)      // white at 85 % alpha
    val NavBackground = Color(0xCC000000)        // black at 80 % alpha

    // Play button
    val PlayFill = Color(0xFFFFFFFF)
    val PlayText = Color(0xFF000000)

    // Info button
    val InfoFill = Color(0x99696969)
    val InfoText = Color(0xFFFFFFFF)

    // Brand accent
    val BrandRed = Color(0xFFE50914)

    // Card
    val CardBorderFocused = Color(0xFFFFFFFF)
    /**
     * Same value as SurfaceCard, but a separate constant, so changing one does not change the
     * other.
     */
    val CardInfoPanel = Color(0xFF1A1A1A)

    // Text (on dark)
    val TextPrimary = Color(0xFFFFFFFF)
    /**
     * 0xD9 alpha is about 85 %, matching NavTextInactive.
     */
    val TextSecondary = Color(0xD9FFFFFF)
    val TextTertiary = Color(0xB3FFFFFF)

    /**
     * Opaque grey, unlike TextTertiary (white at 70 % alpha). They look the same on black but
     * differ over lighter backdrops.
     */
    val TextMeta = Color(0xFFB3B3B3)
}
