/*
 * Holds one cached cert for an imdbId, stamped with its creation time by default.
 */
package com.norteren.doevstream.core.network

data class RatingCacheEntry(
    val imdbId: String,
    val tmdbId: Int?,
    val mediaType: String?,
    val cert: String,
    val cachedAt: Long = System.currentTimeMillis()
)
