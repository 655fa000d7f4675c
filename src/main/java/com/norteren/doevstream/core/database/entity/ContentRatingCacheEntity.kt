package com.norteren.doevstream.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The certification found for one IMDb id. Its age (cachedAt) is judged by the rating repository.
 */
@Entity(tableName = "content_rating_cache")
data class ContentRatingCacheEntity(
    @PrimaryKey val imdbId: String,
    val tmdbId: Int?,
    val mediaType: String?,
    val cert: String,
    val cachedAt: Long,
)
