/*
 * Wraps a channel-list flow so each emitted list loses repeated channel keys.
 */
package com.norteren.doevstream.feature.livetv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DistinctChannelFlow(
    private val source: Flow<List<LiveChannel>>,
) : Flow<List<LiveChannel>> {

    override suspend fun collect(collector: FlowCollector<List<LiveChannel>>) {
        // Deduplication is per emitted list; keys are not remembered across emissions.
        source.collect(DistinctChannelCollector(collector))
    }
}
