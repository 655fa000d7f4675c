/*
 * Sorts channel marks by at, with the smallest timestamp first.
 */
package com.norteren.doevstream.feature.livetv.marks

class SyncAscending : Comparator<ChannelMark> {
    override fun compare(a: ChannelMark, b: ChannelMark): Int = compareValues(a.at, b.at)
}
