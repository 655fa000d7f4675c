package com.norteren.doevstream.feature.livetv

import kotlinx.coroutines.flow.FlowCollector

/** Forwards each channel list with repeated channel keys dropped, keeping the first occurrence. */
internal class DistinctChannelCollector(
    private val downstream: FlowCollector<List<LiveChannel>>,
) : FlowCollector<List<LiveChannel>> {

    override suspend fun emit(value: List<LiveChannel>) {
        // seen and out are new for each emit, so duplicates are dropped within one list, not
        // across lists.
        val seen = HashSet<String>()
        val out = ArrayList<LiveChannel>()

        for (channel in value) {
            if (seen.add(channel.key)) out.add(channel)
        }

        downstream.emit(out)
    }
}
