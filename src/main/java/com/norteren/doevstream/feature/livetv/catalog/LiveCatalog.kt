/*
 * Decoded live catalog holding a schema number, update text, free section and app list.
 */
package com.norteren.doevstream.feature.livetv.catalog

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when any key is absent.
 */
@Serializable
data class LiveCatalog(
    val schema: Int = 1,
    val updated: String = "",
    val free: FreeSection = FreeSection(),
    val apps: List<FreeApp> = emptyList(),
)
