/*
 * Adapts a per-item content-type function to an index lookup over a fixed list.
 */
package com.norteren.doevstream.feature.iptv.ui

internal class ItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
