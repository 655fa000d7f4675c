/*
 * Passes the URL of each emitted stream candidate to playStream, and does nothing else.
 */
package com.norteren.doevstream.feature.player

import kotlinx.coroutines.flow.FlowCollector

internal class StreamCandidateCollector(private val playStream: (url: String) -> Unit) : FlowCollector<StreamCandidate> {
    override suspend fun emit(value: StreamCandidate) {
        playStream(value.url)
    }
}
