/*
 * Keeps a watch profile's My List in Supabase. The list is read oldest addition first, and single
 * titles are upserted or deleted. Every call is scoped to the signed-in user's id and returns a
 * Result. A write that fails for a network or transient reason goes to the sync queue: an upsert
 * as the full row in JSON, a delete as its profile and content key.
 */
package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A title on a profile's list, as read back. */
@Serializable
data class RemoteMyListItem(
    @SerialName("content_id") val contentId: String,
    @SerialName("content_type") val contentType: String,
    val title: String? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
)

/**
 * The row as written, with the owner id that RemoteMyListItem leaves out. It is also the JSON
 * queued for a retried upsert.
 */
@Serializable
private data class MyListRow(
    @SerialName("user_id") val userId: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("content_id") val contentId: String,
    @SerialName("content_type") val contentType: String,
    val title: String? = null,
    @SerialName("poster_url") val posterUrl: String? = null,
)

/**
 * The JSON queued for a retried delete, which names the row by profile and content id only.
 */
@Serializable
private data class MyListDeleteKey(
    @SerialName("profile_id") val profileId: String,
    @SerialName("content_id") val contentId: String,
)

/**
 * A watch profile's My List in `my_list`, one row per profile and title. Writes that fail for a
 * network or transient reason are queued in [syncQueue] and the failure is still returned.
 */
class MyListSyncRepository(
    private val supabase: SupabaseClient,
    private val authRepo: AuthRepository,
    private val syncQueue: SyncQueueRepository,
) {
    private val table = "my_list"

    /**
     * Throws IllegalStateException when no user is signed in. Inside runCatching this becomes a
     * failed Result, and because it is not a network error nothing is queued.
     */
    private fun requireUserId(): String = authRepo.getCurrentUserId() ?: error("Not authenticated")

    /** The profile's list, oldest addition first. */
    suspend fun pullAll(profileId: String): Result<List<RemoteMyListItem>> = runCatching {
        val userId = requireUserId()
        supabase.from(table).select {
            filter {
                eq("user_id", userId)
                eq("profile_id", profileId)
            }
            order("created_at", Order.ASCENDING)
        }.decodeList<RemoteMyListItem>()
    }

    suspend fun push(
        profileId: String,
        contentId: String,
        contentType: String,
        title: String?,
        posterUrl: String?,
    ): Result<Unit> = runCatching {
        val row = MyListRow(requireUserId(), profileId, contentId, contentType, title, posterUrl)
        // The conflict target is profile and content id, so adding a title again overwrites its
        // type, title and poster instead of failing.
        supabase.from(table).upsert(row) { onConflict = "profile_id,content_id" }
        // Discards the query result so the block yields Result<Unit>.
        Unit
    }.onFailure { e ->
        val userId = authRepo.getCurrentUserId()
        // The user id is read again because the failed block may have thrown before or at
        // requireUserId. With no signed-in user, no row can be built and nothing is queued.
        if (e.isNetworkOrTransient() && userId != null) {
            val row = MyListRow(userId, profileId, contentId, contentType, title, posterUrl)
            syncQueue.enqueue("upsert", table, syncJson.encodeToString(MyListRow.serializer(), row))
        }
    }

    suspend fun remove(profileId: String, contentId: String): Result<Unit> = runCatching {
        val userId = requireUserId()
        // The filter on user_id keeps the delete to the signed-in user's own rows.
        supabase.from(table).delete {
            filter {
                eq("user_id", userId)
                eq("profile_id", profileId)
                eq("content_id", contentId)
            }
        }
        Unit
    }.onFailure { e ->
        if (e.isNetworkOrTransient()) {
            // The queued key holds no user id, only the profile and content ids that identify the
            // row.
            syncQueue.enqueue(
                "delete", table, "",
                syncJson.encodeToString(MyListDeleteKey.serializer(), MyListDeleteKey(profileId, contentId)),
            )
        }
    }
}
