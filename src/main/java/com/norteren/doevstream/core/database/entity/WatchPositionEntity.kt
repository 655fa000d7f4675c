package com.norteren.doevstream.core.database.entity

import androidx.room.Entity

/**
 * Where playback of one content id stopped, for one profile.
 */
@Entity(tableName = "watch_positions", primaryKeys = ["profileId", "contentId"])
data class WatchPositionEntity(
    val contentId: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long = System.currentTimeMillis(),
    val profileId: String = "",
)
