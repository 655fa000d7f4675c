/*
 * Suspend function object that returns its two nullable strings as a Pair, unchanged.
 */
package com.norteren.doevstream.feature.iptv.ui

class ChannelKeyPair : suspend (String?, String?) -> Pair<String?, String?> {
    override suspend fun invoke(p1: String?, p2: String?): Pair<String?, String?> {
        return Pair(p1, p2)
    }

}
