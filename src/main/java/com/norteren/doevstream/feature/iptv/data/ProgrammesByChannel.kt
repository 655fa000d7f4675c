package com.norteren.doevstream.feature.iptv.data

/**
 * Programmes for many channels at once, keyed by the CHANNEL's key (not its tvg
 * id): two channels may share an id, each with its own guide list, so they must
 * not overwrite each other.
 *
 * Queries are scoped per playlist, since an id can repeat across playlists, and
 * the ids are sent in chunks of 400.
 */
private suspend fun IptvRepository.programmesByChannel(
        channels: List<ChannelRow>,
        fromMs: Long,
        toMs: Long,
    ): HashMap<String, List<ProgrammeEntity>> {
        val result = HashMap<String, List<ProgrammeEntity>>()
        // Channels without an epgRef never get an entry.
        val withId = channels.filter { it.epgRef != null }
        for ((playlistId, group) in withId.groupBy { it.playlistId }) {
            val byRef = group.groupBy { it.epgRef!! }
            for (chunk in byRef.keys.chunked(400)) {
                val byId = dao.programmes(playlistId, chunk, fromMs, toMs)
                    .groupBy { it.channelRef }
                for ((ref, rows) in byId) {
                    // One ref may feed several channels, and each gets the same list. A ref with
                    // no programmes leaves its channels absent rather than empty.
                    byRef[ref]?.forEach { result[it.key] = rows }
                }
            }
        }
        return result
    }
