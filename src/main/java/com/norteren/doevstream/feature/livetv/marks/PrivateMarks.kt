package com.norteren.doevstream.feature.livetv.marks

import kotlinx.serialization.Serializable

// Live-TV favorites, removals and recently-watched channels.
/**
 * @param removed mark key -> removal time.
 */
@Serializable
data class PrivateMarks(
    val favorites: List<ChannelMark> = emptyList(),
    val removed: Map<String, Long> = emptyMap(),
    val recents: List<ChannelMark> = emptyList(),
)
