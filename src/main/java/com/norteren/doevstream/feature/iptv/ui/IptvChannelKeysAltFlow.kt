/*
 * Reduces each emitted list of channel marks to the keys that begin with the iptv: prefix, keeping
 * their order and any duplicates.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.livetv.marks.ChannelMark
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IptvChannelKeysAltFlow(private val source: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(Collector(collector))
    }

    private class Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
        override suspend fun emit(t: Any?) {
            @Suppress("UNCHECKED_CAST")
            val value = t as List<ChannelMark>
            // Example: keys iptv:1, tv:2, iptv:1 emit [iptv:1, iptv:1]; the prefix test is
            // case-sensitive.
            return downstream.emit(value.filter { it.key.startsWith("iptv:") }.map { it.key })
        }
    }
}
