package com.norteren.doevstream.core.database.entity

import androidx.room.Entity

/**
 * A title on one profile's My List. genres is a comma-separated list. The repository fills
 * profileId with the current profile.
 */
@Entity(tableName = "my_list", primaryKeys = ["profileId", "id"])
data class MyListEntity(
    val id: String,
    val type: String,
    val name: String,
    val poster: String?,
    val background: String?,
    val genres: String?,
    val year: Int?,
    val addedAt: Long = System.currentTimeMillis(),
    val profileId: String = "",
)
