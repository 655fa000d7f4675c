/*
 * Key function that ignores its item and always returns null.
 */
package com.norteren.doevstream.feature.iptv.ui

internal object ItemsNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
