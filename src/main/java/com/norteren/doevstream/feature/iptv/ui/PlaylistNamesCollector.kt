/*
 * Converts each emitted list of PlaylistEntity into a map from id to name and passes it
 * downstream; with a repeated id, the later entity's name wins.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.iptv.data.PlaylistEntity
import kotlinx.coroutines.flow.FlowCollector

class PlaylistNamesCollector<T>(
    private val downstream: FlowCollector<Map<String, String>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as List<PlaylistEntity>).associate { n -> n.id to n.name })
    }
}
