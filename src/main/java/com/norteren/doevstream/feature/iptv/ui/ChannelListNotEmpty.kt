/*
 * Suspend predicate that returns true when the channel list holds any channel, and false when it
 * is empty.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel

class ChannelListNotEmpty : suspend (List<LiveChannel>) -> Boolean {
    override suspend fun invoke(p1: List<LiveChannel>): Boolean {
        return p1.isNotEmpty()
    }

}
