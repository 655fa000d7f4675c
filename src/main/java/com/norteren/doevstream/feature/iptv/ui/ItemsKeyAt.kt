/*
 * Adapts a per-item key function to an index lookup over a fixed list.
 */
package com.norteren.doevstream.feature.iptv.ui

internal class ItemsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
