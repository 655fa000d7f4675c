package com.norteren.doevstream.tv.ui.components

import androidx.compose.ui.graphics.vector.ImageVector
import com.norteren.doevstream.tv.navigation.TvScreen

/** One entry of the side navigation rail. */
data class TvNavItem(val screen: TvScreen, val icon: ImageVector, val label: String)
