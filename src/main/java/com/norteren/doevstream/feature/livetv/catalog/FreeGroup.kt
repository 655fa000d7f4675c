package com.norteren.doevstream.feature.livetv.catalog

import kotlinx.serialization.Serializable

/**
 * A group of channels identified by [id].
 */
@Serializable
data class FreeGroup(
    val id: String,
    val channels: List<FreeChannel> = emptyList(),
)
