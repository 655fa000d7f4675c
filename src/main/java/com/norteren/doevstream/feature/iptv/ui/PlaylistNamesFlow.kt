/*
 * Wraps an upstream flow so that each collection receives the id-to-name maps that
 * PlaylistNamesCollector builds from the emitted playlist lists.
 */
package com.norteren.doevstream.feature.iptv.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaylistNamesFlow(
    private val upstream: Flow<Any?>,
) : Flow<Map<String, String>> {
    override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
        upstream.collect(PlaylistNamesCollector(collector))
    }
}
