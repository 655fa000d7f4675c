package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.runtime.Immutable

/** Per-slot wheel state. */
@Immutable
data class WheelItemState(
    val distance: Float,
    val selected: Boolean,
    val columnFocused: Boolean,
    val reduceMotion: Boolean,
)
