package com.norteren.doevstream.feature.iptv.data

/** One live entry from `get_live_streams`. */
data class XtreamStream(
    val streamId: Long,
    val name: String,
    val icon: String?,
    val epgChannelId: String?,
    val categoryId: String?,
    val num: Int,
)
