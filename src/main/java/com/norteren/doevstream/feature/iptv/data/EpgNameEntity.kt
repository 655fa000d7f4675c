package com.norteren.doevstream.feature.iptv.data

/** An EPG name mapped to a channel reference within a playlist. */
data class EpgNameEntity(
    val playlistId: String,
    val name: String,
    val channelRef: String,
)
