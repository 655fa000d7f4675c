package com.norteren.doevstream.core.database

import com.norteren.doevstream.core.database.dao.ContentRatingCacheDao
import com.norteren.doevstream.core.database.entity.ContentRatingCacheEntity
import com.norteren.doevstream.core.network.RatingCacheEntry
import com.norteren.doevstream.core.network.RatingCacheStore

/**
 * Keeps the certification cache in the content_rating_cache table. Expiry (TTL_MS) is judged by
 * the reader from cachedAt.
 */
class RoomRatingCacheStore(private val dao: ContentRatingCacheDao) : RatingCacheStore {
    override suspend fun loadAll(): List<RatingCacheEntry> =
        dao.getAll().map { RatingCacheEntry(it.imdbId, it.tmdbId, it.mediaType, it.cert, it.cachedAt) }

    override suspend fun save(entry: RatingCacheEntry) {
        dao.insert(ContentRatingCacheEntity(entry.imdbId, entry.tmdbId, entry.mediaType, entry.cert, entry.cachedAt))
    }
}
