/*
 * Adapts a key function of index and item to an index-only lookup.
 */
package com.norteren.doevstream.feature.livetv.ui

class ItemKeyFactory(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(index, items[index])
}
