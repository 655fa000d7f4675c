/*
 * Maps a lazy list index to a key by applying key to the group at that index in items.
 */
package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveGroup

class GroupItemKeyAt(
    private val key: (LiveGroup) -> Any?,
    private val items: List<LiveGroup>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
