/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.norteren.doevstream.feature.settings

object ColorRowNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
