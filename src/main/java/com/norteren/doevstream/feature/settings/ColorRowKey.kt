/*
 * Adapts an item-based key function to an index-based lookup into items.
 */
package com.norteren.doevstream.feature.settings

class ColorRowKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
