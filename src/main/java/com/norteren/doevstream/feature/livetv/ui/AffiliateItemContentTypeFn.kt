/*
 * Turns a lazy-list index into a content type by applying `contentType` to the item at that
 * position.
 */
package com.norteren.doevstream.feature.livetv.ui

class AffiliateItemContentTypeFn(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Any?, Any?> {
    /**
     * A non-`Number` index throws `ClassCastException`, and an out-of-range index throws from the
     * list.
     */
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
