package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A profile's Trakt link: its OAuth tokens and Trakt user. [expiresAt] is ISO-8601. */
@Serializable
data class RemoteTraktLink(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("trakt_user_id") val traktUserId: String? = null,
)

/**
 * The Trakt link of each watch profile in `trakt_links`, so a profile linked on one device is
 * linked on all. [invalidations] emits when a pull brings a link other than the one last seen for
 * that profile, so what was built from Trakt data is rebuilt.
 */
class TraktLinkSyncRepository(
    private val supabase: SupabaseClient,
    private val authRepo: AuthRepository,
    private val syncQueue: SyncQueueRepository,
) {
    private val table = "trakt_links"
    private val lastSeen = ConcurrentHashMap<String, String>()

    private val _invalidations = MutableSharedFlow<String>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Profile ids whose Trakt link changed. */
    val invalidations: SharedFlow<String> = _invalidations.asSharedFlow()

    /** The profile's link, or null when it has none. */
    suspend fun pull(profileId: String): Result<RemoteTraktLink?> = runCatching {
        val userId = authRepo.getCurrentUserId() ?: error("Not authenticated")
        supabase.from(table).select {
            filter {
                eq("user_id", userId)
                eq("profile_id", profileId)
            }
        }.decodeList<RemoteTraktLink>().firstOrNull()
    }.onSuccess { link ->
        val token = link?.accessToken.orEmpty()
        val previous = lastSeen.put(profileId, token)
        // The first pull of a profile only records what it found.
        if (previous != null && previous != token) _invalidations.tryEmit(profileId)
    }

    /** Stores [link] as the profile's link (one row per profile). */
    suspend fun push(profileId: String, link: RemoteTraktLink): Result<Unit> = runCatching {
        val userId = authRepo.getCurrentUserId() ?: error("Not authenticated")
        supabase.from(table).upsert(
            listOf(TraktLinkRow(userId, profileId, link.accessToken, link.refreshToken, link.expiresAt, link.traktUserId)),
        ) { onConflict = "profile_id" }
        // This device's own change is no invalidation for it.
        lastSeen[profileId] = link.accessToken
        Unit
    }

    /** Removes the profile's link. */
    suspend fun delete(profileId: String): Result<Unit> = runCatching {
        val userId = authRepo.getCurrentUserId() ?: error("Not authenticated")
        supabase.from(table).delete {
            filter {
                eq("user_id", userId)
                eq("profile_id", profileId)
            }
        }
        lastSeen[profileId] = ""
        Unit
    }
}

/** A `trakt_links` row as written. */
@Serializable
internal data class TraktLinkRow(
    @SerialName("user_id") val userId: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("trakt_user_id") val traktUserId: String? = null,
)
