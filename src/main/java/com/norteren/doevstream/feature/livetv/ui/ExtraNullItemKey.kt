package com.norteren.doevstream.feature.livetv.ui

/**
 * Ignores its argument and returns null for every item it is given.
 */
object ExtraNullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
