/*
 * Maps a list index to a key by applying `key` to the item at that position.
 */
package com.norteren.doevstream.feature.livetv.ui

class AffiliateItemKeyFn(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? = key(items[(index as Number).toInt()])
}
