/*
 * Singleton function that maps a LiveChannel to its key string.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel

object ChannelKeySelector : (LiveChannel) -> String {
    override fun invoke(p1: LiveChannel): String {
        return p1.key
    }

}
