package com.norteren.doevstream.tv.ui.home

/** Colours offered by the subtitle colour picker: label and ARGB value (stored as an Int). */
internal val SUBTITLE_COLORS: List<Pair<String, Long>> = listOf(
    "White" to 0xFFFFFFFFL,
    "Yellow" to 0xFFFFEB3BL,
    "Black" to 0xFF000000L,
    "Gray" to 0xFF9E9E9EL,
    "Red" to 0xFFF44336L,
    "Green" to 0xFF4CAF50L,
    "Cyan" to 0xFF00BCD4L,
    "Blue" to 0xFF2196F3L,
    "Magenta" to 0xFFE040FBL,
    "Semi-transparent black" to 0x80000000L,
    "Transparent" to 0x00000000L,
)
