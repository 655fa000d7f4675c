package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Columns that name one row of `watch_progress`; a movie has null season and episode. */
internal const val WATCH_PROGRESS_CONFLICT = "user_id,profile_id,content_id,season,episode"

/** A full `watch_progress` row as pushed; property names are the column names. */
@Suppress("PropertyName")
@Serializable
data class RemoteWatchProgress(
    val user_id: String,
    val profile_id: String,
    val content_id: String,
    val content_type: String,
    val season: Int? = null,
    val episode: Int? = null,
    val position_ms: Long,
    val duration_ms: Long,
    val finished: Boolean = false,
    val updated_at: String,
)

/** The columns read back for resume and the continue-watching merge. */
@Serializable
data class RemoteWatchProgressLite(
    @SerialName("content_id") val contentId: String,
    @SerialName("content_type") val contentType: String,
    val season: Int? = null,
    val episode: Int? = null,
    @SerialName("position_ms") val positionMs: Long = 0L,
    @SerialName("duration_ms") val durationMs: Long = 0L,
    val finished: Boolean = false,
    @SerialName("updated_at") val updatedAt: String = "",
)

/** The queued key of a progress delete; the user id is added when it is sent. */
@Suppress("PropertyName")
@Serializable
data class WatchProgressDeleteKey(
    val profile_id: String,
    val content_id: String,
    val season: Int? = null,
    val episode: Int? = null,
)

/** Writes [row], replacing the row of the same user, profile, title and episode. */
internal suspend fun SupabaseClient.upsertWatchProgress(row: RemoteWatchProgress) {
    from("watch_progress").upsert(row) { onConflict = WATCH_PROGRESS_CONFLICT }
}
