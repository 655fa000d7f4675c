package com.norteren.doevstream.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A title's full meta as JSON under "type:id", valid until expiresAt.
 */
@Entity(tableName = "meta_cache")
data class MetaCacheEntity(
    @PrimaryKey val key: String,
    val type: String,
    val json: String,
    val cachedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long = cachedAt + TTL_MS,
) {
    companion object {
        /** One day. */
        const val TTL_MS = 24L * 60 * 60 * 1_000L
    }
}
