/*
 * Reports a null content type for every item.
 */
package com.norteren.doevstream.feature.livetv.ui

class NullItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup still throws when index is out of range.
        items[index]
        return null
    }
}
