/*
 * Turns each emitted list of channel marks into the set of their keys, so duplicate keys collapse
 * into one entry.
 */
package com.norteren.doevstream.feature.livetv

import com.norteren.doevstream.feature.livetv.marks.ChannelMark

private class ChannelKeysFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<List<ChannelMark>>,
) : kotlinx.coroutines.flow.Flow<Set<String>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Set<String>>) {
        upstream.collect { list ->
            collector.emit(list.map { it.key }.toSet())
        }
    }
}
