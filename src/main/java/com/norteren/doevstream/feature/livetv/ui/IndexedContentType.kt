/*
 * Returns null as the content type for every channel index, after indexing into the list, which
 * throws when the index is out of range.
 */
package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel

// Rows carry no content type.
private class IndexedContentType(private val items: List<LiveChannel>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
