/*
 * Sorts channel marks by at, with the largest timestamp first.
 */
package com.norteren.doevstream.feature.livetv.marks

class MovePrivateRowsDescending : Comparator<ChannelMark> {
    override fun compare(a: ChannelMark, b: ChannelMark): Int = compareValues(b.at, a.at)
}
