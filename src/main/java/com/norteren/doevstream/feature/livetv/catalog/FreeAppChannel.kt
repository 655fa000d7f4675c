/*
 * Serializable channel entry held in a FreeApp's channels list; slug and id may be absent.
 */
package com.norteren.doevstream.feature.livetv.catalog

import kotlinx.serialization.Serializable

@Serializable
data class FreeAppChannel(
    val name: String,
    val slug: String? = null,
    val id: String? = null,
    val genre: String = "",
)
