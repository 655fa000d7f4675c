/*
 * Yields null for every index, but indexing first makes out-of-range indices throw.
 */
package com.norteren.doevstream.feature.iptv.ui

private class NullIndexedItem(private val items: List<Any?>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
