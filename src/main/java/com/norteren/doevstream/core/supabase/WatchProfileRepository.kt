/*
 * Keeps the signed-in user's watch profiles in a remote Postgrest table and mirrors them in an
 * in-memory StateFlow. Each write goes to the table first. On success the local list is patched in
 * place. On a failure that isNetworkOrTransient accepts, create, delete and update put a
 * serialized copy of the change into the sync queue. Reads of the whole list go through
 * ShortLivedReads keyed by user id, and every write method clears that cache so the next list call
 * fetches again.
 */
package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable

/**
 * Queued payload for a delete; it carries only the profile id, not the user id.
 */
@Serializable
private data class ProfileDeleteKey(val id: String)

class WatchProfileRepository(
    private val supabase: SupabaseClient,
    private val authRepo: AuthRepository,
    private val syncQueue: SyncQueueRepository,
) {

    private val table = "watch_profiles"
    /**
     * Holds list results per user id for LIST_TTL_MS. It is cleared after create, delete, update
     * and updateLanguage, whether they succeed or fail.
     */
    private val listReads = ShortLivedReads<List<RemoteWatchProfile>>(LIST_TTL_MS)
    /**
     * Can hold rows for a user other than the current one, because create appends and nothing here
     * clears it on sign-out. Readers that care filter by userId.
     */
    private val _cachedProfiles = MutableStateFlow<List<RemoteWatchProfile>>(emptyList())

    private fun requireUserId(): String = authRepo.currentUserId ?: error("Not authenticated")

    fun cachedForCurrentUser(): List<RemoteWatchProfile> {
        // Signed out yields an empty list instead of an error, unlike requireUserId.
        val uid = authRepo.currentUserId ?: return emptyList()
        return _cachedProfiles.value.filter { it.userId == uid }
    }

    suspend fun create(
        name: String,
        avatarColor: String = "#E50914",
        avatarEmoji: String? = null,
        isKids: Boolean = false,
        kidsAge: Int? = null,
        avatarUrl: String? = null,
        languageCode: String = "en",
    ): Result<RemoteWatchProfile> {
        // Generated outside runCatching so the failure path can queue the insert under the same
        // id.
        val profileId = UUID.randomUUID().toString()
        val result = runCatching {
            val userId = requireUserId()
            val row = RemoteWatchProfile(
                id = profileId, userId = userId, name = name,
                avatarColor = avatarColor, avatarEmoji = avatarEmoji,
                isKids = isKids, kidsAge = kidsAge, avatarUrl = avatarUrl,
                languageCode = languageCode,
            )
            // select() makes the insert return the stored row, so the cached entry includes
            // whatever the server filled in.
            val inserted = supabase.from(table).insert(row) {
                select()
            }
            inserted.decodeSingle<RemoteWatchProfile>()
        }
        result.onSuccess {
            // Appended without checking for an existing entry with the same id.
            _cachedProfiles.value += it
        }
        if (result.isFailure) {
            val failure = result.exceptionOrNull()!!
            // Enqueue on any network/transient failure
            if (isNetworkOrTransient(failure)) {
                // If no user is signed in by now, the failed insert is dropped, not queued.
                authRepo.currentUserId?.let { uid ->
                    syncQueue.enqueue(
                        "insert", table,
                        syncJson.encodeToString(
                            RemoteWatchProfile.serializer(),
                            // Same id as the attempted insert.
                            RemoteWatchProfile(
                                id = profileId, userId = uid, name = name,
                                avatarColor = avatarColor, avatarEmoji = avatarEmoji,
                                isKids = isKids, kidsAge = kidsAge, avatarUrl = avatarUrl,
                                languageCode = languageCode,
                            )
                        )
                    )
                }
            }
        }
        listReads.clear()
        return result
    }

    suspend fun delete(id: String): Result<Unit> = runCatching {
        val userId = requireUserId()
        supabase.from(table).delete {
            filter {
                eq("id", id)
                eq("user_id", userId)
            }
        }
        Unit
    }.also {
        // Client delete filter already scopes to the signed-in user; profile id remains the delete key.
        if (it.isSuccess) {
            _cachedProfiles.value = _cachedProfiles.value.filter { profile -> profile.id != id }
        } else {
            val failure = it.exceptionOrNull()!!
            if (isNetworkOrTransient(failure)) {
                // Unlike insert and update, this call passes an empty third argument and the
                // serialized key as a fourth.
                syncQueue.enqueue(
                    "delete", table, "",
                    syncJson.encodeToString(
                        ProfileDeleteKey.serializer(), ProfileDeleteKey(id)
                    )
                )
            }
        }
        listReads.clear()
    }

    suspend fun list(): Result<List<RemoteWatchProfile>> {
        val uid = authRepo.currentUserId
            ?: return Result.failure(IllegalStateException("Not authenticated"))
        var fetchError: Throwable? = null
        // On failure the loader records the error and returns null. FAILED is passed as the
        // fallback value. When the loader did not run in this call, fetchError stays null and the
        // generic IOException below is used.
        val result = listReads.get(uid, FAILED) {
            runCatching {
                creationOrder(
                    supabase.from(table).select {
                        filter { eq("user_id", uid) }
                        // Oldest profiles first.
                        order("created_at", Order.ASCENDING)
                    }.decodeList<RemoteWatchProfile>()
                )
            }.onFailure { fetchError = it }
                .getOrNull()
        }
        // Identity, not equality, so an empty list from the server still counts as success. For
        // example, zero profiles decodes to a different empty instance than FAILED.
        if (result === FAILED) {
            return Result.failure(fetchError ?: IOException("Profiles could not be loaded"))
        }
        // Replaces the whole mirror, dropping rows cached for any other user.
        _cachedProfiles.value = result
        return Result.success(result)
    }

    fun observeAll(): StateFlow<List<RemoteWatchProfile>> = _cachedProfiles.asStateFlow()

    suspend fun update(
        id: String,
        name: String,
        avatarColor: String,
        avatarEmoji: String?,
        isKids: Boolean,
        kidsAge: Int? = null,
        avatarUrl: String? = null,
        languageCode: String = "en",
    ): Result<Unit> = runCatching {
        supabase.from(table).update({
            set("name", name)
            set("avatar_color", avatarColor)
            set("avatar_emoji", avatarEmoji)
            set("is_kids", isKids)
            set("kids_age", kidsAge)
            set("avatar_url", avatarUrl)
            set("language_code", languageCode)
        }) {
            filter {
                eq("id", id)
            }
        }
        Unit
    }.also {
        if (it.isSuccess) {
            // Only the entry whose id matches is copied. If the profile is not cached, the list is
            // unchanged.
            _cachedProfiles.value = _cachedProfiles.value.map { profile ->
                if (profile.id == id) {
                    profile.copy(
                        name = name,
                        avatarColor = avatarColor,
                        avatarEmoji = avatarEmoji,
                        isKids = isKids,
                        kidsAge = kidsAge,
                        avatarUrl = avatarUrl,
                        languageCode = languageCode,
                    )
                } else {
                    profile
                }
            }
        } else {
            val failure = it.exceptionOrNull()!!
            if (isNetworkOrTransient(failure)) {
                // The queued row uses the current user id and the full set of new values, so
                // replaying it rewrites every column.
                authRepo.currentUserId?.let { uid ->
                    syncQueue.enqueue(
                        "update", table,
                        syncJson.encodeToString(
                            RemoteWatchProfile.serializer(),
                            RemoteWatchProfile(
                                id = id, userId = uid, name = name,
                                avatarColor = avatarColor, avatarEmoji = avatarEmoji,
                                isKids = isKids, kidsAge = kidsAge, avatarUrl = avatarUrl,
                                languageCode = languageCode,
                            )
                        )
                    )
                }
            }
        }
        listReads.clear()
    }

    /**
     * On failure the mirror is left alone and nothing is queued; the error is returned only
     * through the Result.
     */
    suspend fun updateLanguage(id: String, languageCode: String): Result<Unit> =
        runCatching {
            supabase.from(table).update({
                set("language_code", languageCode)
            }) {
                filter { eq("id", id) }
            }
            Unit
        }.also { result ->
            if (result.isSuccess) {
                _cachedProfiles.value = _cachedProfiles.value.map { profile ->
                    if (profile.id == id) profile.copy(languageCode = languageCode) else profile
                }
            }
            listReads.clear()
        }

    private companion object {
        /**
         * Thirty seconds.
         */
        const val LIST_TTL_MS = 30_000L
        /**
         * A fresh ArrayList rather than the shared emptyList() object, so the identity check in
         * list cannot match a real empty result.
         */
        val FAILED: List<RemoteWatchProfile> = ArrayList(emptyList())
    }
}
