package com.norteren.doevstream.feature.livetv.catalog

import kotlinx.serialization.Serializable

/**
 * Wrapper for the top-level [groups] array.
 */
@Serializable
data class FreeSection(
    val groups: List<FreeGroup> = emptyList(),
)
