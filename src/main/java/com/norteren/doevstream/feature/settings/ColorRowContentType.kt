/*
 * Adapts an item-based contentType function to an index-based lookup into items.
 */
package com.norteren.doevstream.feature.settings

class ColorRowContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
