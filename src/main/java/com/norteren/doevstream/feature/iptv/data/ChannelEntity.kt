package com.norteren.doevstream.feature.iptv.data

/** A channel belonging to one playlist generation. */
data class ChannelEntity(
    val rowId: Long = 0,
    val playlistId: String,
    val gen: Int,
    val key: String,
    val name: String,
    val logo: String?,
    val country: String,
    val groupName: String,
    val adult: Boolean,
    val tvgId: String?,
    val epgName: String,
    /** EPG channel reference; null when the channel has none. */
    val epgRef: String? = null,
    val stream: String,
    val position: Int,
)
