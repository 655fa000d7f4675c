/*
 * Turns a key function that takes an index and an item into a lookup by index alone, reading the
 * item from the list.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.ui.model.ContentItem

private class ItemKeyLookup(
    private val key: (Int, ContentItem) -> Any,
    private val items: List<ContentItem>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
