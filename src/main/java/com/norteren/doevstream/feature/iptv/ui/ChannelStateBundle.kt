/*
 * Suspend function that packs a nullable string pair, a flag and a string map into one Triple, in
 * that order, unchanged.
 */
package com.norteren.doevstream.feature.iptv.ui

class ChannelStateBundle : suspend (Pair<String?, String?>, Boolean, Map<String, String>) -> Triple<Pair<String?, String?>, Boolean, Map<String, String>> {
    override suspend fun invoke(
        p1: Pair<String?, String?>,
        p2: Boolean,
        p3: Map<String, String>
    ): Triple<Pair<String?, String?>, Boolean, Map<String, String>> {
        return Triple(p1, p2, p3)
    }

}
