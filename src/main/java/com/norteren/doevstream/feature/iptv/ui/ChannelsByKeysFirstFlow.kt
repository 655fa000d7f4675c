/*
 * Flow that only runs when collected; it then wraps the caller's collector in
 * ChannelsByKeysFirstCollector.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChannelsByKeysFirstFlow(
    private val upstream: Flow<List<String>>,
    private val model: IptvViewModel,
    private val flag: Boolean,
    private val names: Map<String, String>,
) : Flow<Any?> {
    /**
     * Each collect call collects the upstream again, so every key list yields one byKeys emission.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(ChannelsByKeysFirstCollector(collector, model, flag, names))
    }
}
