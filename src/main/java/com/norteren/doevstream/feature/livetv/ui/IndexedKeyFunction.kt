/*
 * Turns a key function of index and channel into a key lookup by index over the given channel
 * list.
 */
package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel

private class IndexedKeyFunction(
    private val key: (Int, LiveChannel) -> String?,
    private val items: List<LiveChannel>,
) : (Int) -> String? {
    override fun invoke(index: Int): String? = key(index, items[index])
}
