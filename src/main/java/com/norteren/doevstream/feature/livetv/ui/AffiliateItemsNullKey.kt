/*
 * Supplies a key function that returns null for every item it receives.
 */
package com.norteren.doevstream.feature.livetv.ui

object AffiliateItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
