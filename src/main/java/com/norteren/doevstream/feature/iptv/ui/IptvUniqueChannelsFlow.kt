/*
 * Removes duplicate live channels from each emitted list, using the key that ChannelKeySelector
 * gives, and forwards one result per upstream emission.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.iptv.data.IptvIntegrity
import com.norteren.doevstream.feature.livetv.LiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IptvUniqueChannelsFlow(private val source: Flow<Any?>) : Flow<Any?> {
    /**
     * Each call to collect starts a fresh collection of the source, wrapped in its own Collector.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(Collector(collector))
    }

    private class Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
        override suspend fun emit(t: Any?) {
            // A null or non-list value makes this cast throw and ends collection with that
            // exception.
            @Suppress("UNCHECKED_CAST")
            val value = t as List<LiveChannel>
            // Channels sharing a key from ChannelKeySelector collapse to one; uniqueByKey
            // decides which survives.
            return downstream.emit(IptvIntegrity.uniqueByKey(value, ChannelKeySelector))
        }
    }
}
