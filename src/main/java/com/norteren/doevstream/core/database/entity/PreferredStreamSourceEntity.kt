package com.norteren.doevstream.core.database.entity

import androidx.room.Entity

/**
 * The stream source (add-on manifest URL) a profile last chose for a title, so later episodes
 * can start from the same source.
 */
@Entity(tableName = "preferred_stream_sources", primaryKeys = ["profileId", "titleId"])
data class PreferredStreamSourceEntity(
    val titleId: String,
    val source: String,
    val updatedAt: Long = System.currentTimeMillis(),
    val profileId: String = "",
)
