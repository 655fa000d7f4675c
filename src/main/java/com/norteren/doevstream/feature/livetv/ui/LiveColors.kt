/*
 * Shared constant colors for the live TV UI, each a Compose Color made once from an ARGB hex
 * literal whose leading byte sets its opacity.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.ui.graphics.Color

object LiveColors {
    val Accent = Color(0xFFE50914)
    val NowLine = Color(0xFFFF3B30)
    val Panel = Color(0xCC14141A)
    val Block = Color(0x33FFFFFF)
    val BlockFocused = Color(0xFFF2F2F2)
    val Text = Color(0xFFF5F5F5)
    val TextDim = Color(0xFFB4B4BE)
    val Star = Color(0xFFFFC83D)

    /**
     * The scrim colors share one RGB value and differ only in their alpha byte.
     */
    val ScrimPage = Color(0xA608080C)
    val ScrimPanel = Color(0xD908080C)
    val ScrimPageVideo = Color(0x3308080C)
    val ScrimPanelVideo = Color(0xC408080C)
    val ScrimWhole = Color(0xD908080C)
    val ScrimWholeVideo = Color(0xB808080C)
}
