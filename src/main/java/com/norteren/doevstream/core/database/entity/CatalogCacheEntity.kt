package com.norteren.doevstream.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A first catalog page as JSON, under "base:type:catalogId" (genre pages add ":genre=<genre>").
 * A row is valid until expiresAt; expired rows stay readable through getAny until clearExpired.
 */
@Entity(tableName = "catalog_cache")
data class CatalogCacheEntity(
    @PrimaryKey val key: String,
    val json: String,
    val cachedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = cachedAt + TTL_MS,
) {
    companion object {
        /** Six hours. */
        const val TTL_MS = 6L * 60 * 60 * 1_000L
    }
}
