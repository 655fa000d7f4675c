/*
 * Maps a lazy list index to a content type by applying contentType to the group at that index, so
 * an out-of-range index throws.
 */
package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveGroup

class GroupItemContentTypeAt(
    private val contentType: (LiveGroup) -> Any?,
    private val items: List<LiveGroup>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
