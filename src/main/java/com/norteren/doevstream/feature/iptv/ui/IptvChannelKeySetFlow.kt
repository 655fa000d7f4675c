/*
 * Turns each emitted list of channel marks into the set of their keys, emitted downstream once per
 * source value.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.livetv.marks.ChannelMark
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IptvChannelKeySetFlow(private val source: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(Collector(collector))
    }

    private class Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
        override suspend fun emit(t: Any?) {
            @Suppress("UNCHECKED_CAST")
            val value = t as List<ChannelMark>
            // toSet drops duplicates and keeps first-seen order: keys a, b, a emit {a, b}, and an
            // empty list emits an empty set.
            return downstream.emit(value.map { it.key }.toSet())
        }
    }
}
