/*
 * Suspending load and save of RatingCacheEntry records. TTL_MS works out to 30 days, or
 * 2,592,000,000 ms.
 */
package com.norteren.doevstream.core.network

interface RatingCacheStore {
    companion object {
        const val VERSION = 1
        const val TTL_MS = 30L * 24 * 60 * 60 * 1_000L
    }

    suspend fun loadAll(): List<RatingCacheEntry>
    suspend fun save(entry: RatingCacheEntry)
}
