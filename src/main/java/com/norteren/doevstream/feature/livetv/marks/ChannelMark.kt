package com.norteren.doevstream.feature.livetv.marks

import kotlinx.serialization.Serializable

/** Marca persistente por canal (favorito o vista reciente). */
@Serializable
data class ChannelMark(
    val key: String,
    val name: String,
    val logo: String? = null,
    val at: Long = 0L,
)
