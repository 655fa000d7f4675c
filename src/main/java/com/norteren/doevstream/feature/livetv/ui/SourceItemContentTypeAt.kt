/*
 * Maps a lazy list index to a content type by applying contentType to the source at that index, so
 * an out-of-range index throws.
 */
package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveSource

class SourceItemContentTypeAt(
    private val contentType: (LiveSource) -> Any?,
    private val items: List<LiveSource>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
