/*
 * Reads, upserts and deletes rows of the watch_progress table through the Supabase Postgrest
 * client, always filtered by the signed-in user id plus a profile id. Every public call returns a
 * Result, and requireUserId throws inside runCatching, so a missing user becomes a failed Result.
 * push and delete enqueue their work on the sync queue when isNetworkOrTransient accepts the
 * error; the other calls never queue.
 */
package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import java.time.Instant

class WatchProgressSyncRepository(
    private val supabase: SupabaseClient,
    private val authRepo: AuthRepository,
    private val syncQueue: SyncQueueRepository,
) {
    private val table = "watch_progress"

    /**
     * Throws IllegalStateException via error() when no user id is present; callers turn that into
     * a failed Result.
     */
    private fun requireUserId(): String = authRepo.currentUserId ?: error("Not authenticated")


    suspend fun fetchOne(
        profileId: String,
        contentId: String,
        season: Int?,
        episode: Int?,
    ): Result<RemoteWatchProgressLite?> = runCatching {
        val uid = requireUserId()
        val resp = supabase.from(table).select(
            Columns.raw("content_id,content_type,season,episode,position_ms,duration_ms,finished,updated_at")
        ) {
            filter {
                eq("user_id", uid)
                eq("profile_id", profileId)
                eq("content_id", contentId)
                // Both season and episode must be non-null to match an episode row; season=2 with
                // episode=null falls to the movie filter instead.
                if (season != null && episode != null) {
                    eq("season", season)
                    eq("episode", episode)
                } else {
                    // for movie
                    eq("content_type", "movie")
                }
            }
            // With limit 1 and firstOrNull, no matching row yields a successful null.
            limit(count = 1)
        }
        resp.decodeList<RemoteWatchProgressLite>().firstOrNull()
    }

    suspend fun pullAll(profileId: String): Result<List<RemoteWatchProgressLite>> = runCatching {
        val uid = requireUserId()
        val resp = supabase.from(table).select(
            Columns.raw("content_id,content_type,season,episode,position_ms,duration_ms,finished,updated_at")
        ) {
            filter {
                eq("user_id", uid)
                eq("profile_id", profileId)
            }
        }
        resp.decodeList<RemoteWatchProgressLite>()
    }

    suspend fun push(
        profileId: String,
        contentId: String,
        contentType: String,
        season: Int?,
        episode: Int?,
        positionMs: Long,
        durationMs: Long,
        finished: Boolean,
    ): Result<Unit> {
        // Taken once, outside the attempt, so a queued payload keeps the same ISO-8601 updated_at
        // as the failed upsert.
        val updatedAt = Instant.now().toString()
        return runCatching {
            val userId = requireUserId()
            val payload = RemoteWatchProgress(
                user_id = userId,
                profile_id = profileId,
                content_id = contentId,
                content_type = contentType,
                season = season,
                episode = episode,
                position_ms = positionMs,
                duration_ms = durationMs,
                finished = finished,
                updated_at = updatedAt,
            )
            supabase.upsertWatchProgress(payload)
        }.onFailure { e ->
            if (e.isNetworkOrTransient()) {
                // Without a signed-in user nothing is queued, and the original failure is still
                // returned.
                val userId = authRepo.currentUserId ?: return@onFailure
                val payload = RemoteWatchProgress(
                    user_id = userId,
                    profile_id = profileId,
                    content_id = contentId,
                    content_type = contentType,
                    season = season,
                    episode = episode,
                    position_ms = positionMs,
                    duration_ms = durationMs,
                    finished = finished,
                    updated_at = updatedAt,
                )
                syncQueue.enqueue("upsert", table, syncJson.encodeToString(RemoteWatchProgress.serializer(), payload))
            }
        }
    }

    suspend fun delete(
        profileId: String,
        contentId: String,
        season: Int?,
        episode: Int?,
    ): Result<Unit> = runCatching {
        val uid = requireUserId()
        supabase.from(table).delete {
            filter {
                eq("user_id", uid)
                eq("profile_id", profileId)
                eq("content_id", contentId)
                // Unlike fetchOne, season and episode filter independently, so one non-null value
                // narrows the delete without the movie filter.
                if (season != null) eq("season", season)
                if (episode != null) eq("episode", episode)
                if (season == null && episode == null) eq("content_type", "movie")
            }
        }
        Unit
    }.also { result ->
        if (result.isFailure) {
            val e = result.exceptionOrNull() ?: return@also
            if (e.isNetworkOrTransient()) {
                val key = WatchProgressDeleteKey(
                    profile_id = profileId,
                    content_id = contentId,
                    season = season,
                    episode = episode,
                )
                // Deletes queue an empty payload string and pass the serialized key as a separate
                // argument.
                syncQueue.enqueue("delete", table, "", syncJson.encodeToString(WatchProgressDeleteKey.serializer(), key))
            }
        }
    }

    /**
     * Deletes all of this user's rows for the profile, and a failure here is not queued.
     */
    suspend fun deleteAllForProfile(profileId: String): Result<Unit> = runCatching {
        val uid = requireUserId()
        supabase.from(table).delete {
            filter {
                eq("user_id", uid)
                eq("profile_id", profileId)
            }
        }
        Unit
    }
}
