/*
 * Maps a grid index to a content type for the item list, returning null for every index.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.ui.model.ContentItem

private class ItemContentTypeLookup(
    private val items: List<ContentItem>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
