package com.norteren.doevstream.feature.iptv.data

/** Channel projection without the stream URL. */
data class ChannelRow(
    val key: String,
    val name: String,
    val logo: String?,
    val country: String,
    val groupName: String,
    val playlistId: String,
    /** EPG channel reference for schedule lookups. */
    val epgRef: String?,
    val adult: Boolean,
)
