package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveSource

/**
 * Maps a LazyRow item index to the key of the source at that position.
 */
class SourceItemKeyAt(
    private val key: (LiveSource) -> Any?,
    private val items: List<LiveSource>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
