/*
 * Orders channel marks newest first by comparing their at timestamps in reverse.
 */
package com.norteren.doevstream.feature.livetv.marks

class ApplyPrivateMarksDescending : Comparator<ChannelMark> {
    override fun compare(a: ChannelMark, b: ChannelMark): Int = compareValues(b.at, a.at)
}
