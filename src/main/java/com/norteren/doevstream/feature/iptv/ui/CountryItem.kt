package com.norteren.doevstream.feature.iptv.ui

/**
 * A country entry with its [count], or one of the [FAVORITES] / [RECENTS] marks ([isMarks]).
 */
data class CountryItem(val key: String, val count: Int) {
    /**
     * Only these two exact keys are marks; other keys starting with '*' aren't.
     */
    val isMarks get() = key == FAVORITES || key == RECENTS
    companion object {
        const val FAVORITES = "*fav"
        const val RECENTS = "*rec"
    }
}
