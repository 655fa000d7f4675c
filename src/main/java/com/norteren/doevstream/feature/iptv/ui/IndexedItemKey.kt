/*
 * Builds a per-index key function by applying key to each index and its item.
 */
package com.norteren.doevstream.feature.iptv.ui

private class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(index, items[index])
}
