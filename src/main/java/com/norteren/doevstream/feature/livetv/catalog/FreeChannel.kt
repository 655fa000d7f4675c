package com.norteren.doevstream.feature.livetv.catalog

import kotlinx.serialization.Serializable

/**
 * One channel entry inside a group.
 *
 * `country`, `lang` and `description` are optional when decoding and fall
 * back to their defaults when absent.
 */
@Serializable
data class FreeChannel(
    val id: String,
    val name: String,
    val youtube: String,
    val country: String = "",
    val lang: String = "en",
    val description: String = "",
)
