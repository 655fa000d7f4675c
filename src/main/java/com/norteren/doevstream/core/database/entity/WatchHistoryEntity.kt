package com.norteren.doevstream.core.database.entity

import androidx.room.Entity

/**
 * Progress on one title (a movie id, or "imdbId:season:episode" for an episode) for one profile.
 * season and episode are 0 for movies. Writing the same id again replaces the entry.
 */
@Entity(tableName = "watch_history", primaryKeys = ["profileId", "id"])
data class WatchHistoryEntity(
    val id: String,
    val type: String,
    val title: String,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val progressMs: Long = 0L,
    val durationMs: Long = 0L,
    val season: Int = 0,
    val episode: Int = 0,
    val streamUrl: String? = null,
    val infoHash: String? = null,
    val lastWatchedAt: Long = System.currentTimeMillis(),
    val profileId: String = "",
)
