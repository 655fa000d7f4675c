/*
 * Collector that turns each emitted key list into the view model's byKeys result, using the fixed
 * flag and names map, and forwards that result downstream.
 */
package com.norteren.doevstream.feature.iptv.ui

class ChannelsByKeysSecondCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Any?>,
    private val model: IptvViewModel,
    private val flag: Boolean,
    private val names: Map<String, String>,
) : kotlinx.coroutines.flow.FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        downstream.emit(model.byKeys(value, flag, names))
    }
}
