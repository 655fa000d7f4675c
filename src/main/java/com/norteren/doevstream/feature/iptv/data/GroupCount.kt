package com.norteren.doevstream.feature.iptv.data

/** A channel group with its channel count. */
data class GroupCount(
    val groupName: String,
    val n: Int,
    /** First position in the group. */
    val firstPos: Int,
)
