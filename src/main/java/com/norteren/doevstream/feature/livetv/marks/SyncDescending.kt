/*
 * Sorts channel marks by their at value, with the largest first.
 */
package com.norteren.doevstream.feature.livetv.marks

class SyncDescending : Comparator<ChannelMark> {
    override fun compare(a: ChannelMark, b: ChannelMark): Int = compareValues(b.at, a.at)
}
