/*
 * Loads and stores the signed-in user's Kids Mode PIN hash in the profiles row whose id matches
 * theirs, and mirrors the last known value in a StateFlow. fetchKidsPinHash reads through a
 * per-user short-lived cache and publishes only successful reads. setKidsPinHash updates the row,
 * publishes the new hash and clears that cache, and on a transient failure it queues an upsert.
 */
package com.norteren.doevstream.core.supabase

import com.norteren.doevstream.core.network.SafeLog
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.IOException

/**
 * Reads/writes the signed-in user's account-level preferences (currently just the Kids
 * Mode PIN hash) on the profiles table, one row per user keyed by `id`.
 *
 * A transient write failure on [setKidsPinHash] enqueues to [SyncQueueRepository];
 * non-transient failures don't (see [isNetworkOrTransient]). A failed write leaves the
 * local state unchanged.
 */
class AccountRepository(
    private val supabase: SupabaseClient,
    private val authRepo: AuthRepository,
    private val syncQueue: SyncQueueRepository,
) {
    private val table = "profiles"

    private fun requireUserId(): String = authRepo.getCurrentUserId() ?: throw IllegalStateException("Not authenticated")

    private val _kidsPinHash = MutableStateFlow<String?>(null)

    class PinRead(val hash: String?) // distinguishes a stored null hash from a failed read
    private val pinReads = ShortLivedReads<PinRead>(ttlMs = PIN_TTL_MS)

    suspend fun fetchKidsPinHash(): Result<String?> {
        val userId = authRepo.getCurrentUserId() ?: return Result.failure(IllegalStateException("Not authenticated"))
        var readError: Throwable? = null
        // The lambda yields PinRead(hash) when the query succeeds, including PinRead(null) for an
        // unset PIN, and yields null when it throws. A missing profile row counts as a throw
        // because first() fails on an empty list.
        val read = pinReads.get(userId, FAILED) {
            runCatching {
                supabase
                    .from(table)
                    .select(Columns.list("id", "kids_pin_hash")) {
                        filter { eq("id", userId) }
                    }.decodeList<RemoteAccountProfile>()
                    .first()
                    .kidsPinHash
            }.onFailure { readError = it }
                .getOrNull()
                ?.let(::PinRead) ?: if (readError == null) PinRead(null) else null
        }
        // FAILED is matched by identity, so a genuine PinRead(null) is not taken for a failure;
        // with no error captured in this call, a generic IOException is reported.
        if (read === FAILED) return Result.failure(readError ?: IOException("Kids PIN could not be loaded"))
        // Only reached on success, so failed reads leave the flow unchanged.
        _kidsPinHash.value = read?.hash
        return Result.success(read?.hash)
    }

    fun observeKidsPinHash(): StateFlow<String?> = _kidsPinHash.asStateFlow()

    suspend fun setKidsPinHash(hash: String): Result<Unit> =
        runCatching {
            val uuid = requireUserId()
            supabase
                .from(table)
                .update({ set("kids_pin_hash", hash) }) {
                    filter { eq("id", uuid) }
                }
        }.onSuccess {
            // Clearing the cache keeps a later fetch from returning the pre-write hash.
            _kidsPinHash.value = hash; pinReads.clear()
        }.onFailure { e ->
            if (!e.isNetworkOrTransient()) {
                SafeLog.e("AccountRepository", "setKidsPinHash: non-transient failure, not queued", e)
            } else {
                // The id is looked up again because the failure may have come from requireUserId
                // itself.
                val uid = authRepo.getCurrentUserId()
                if (uid != null) {
                    // The full id-plus-hash row is queued as an upsert, not as the update that
                    // failed.
                    syncQueue.enqueue(
                        "upsert",
                        table,
                        syncJson.encodeToString(RemoteAccountProfile.serializer(), RemoteAccountProfile(uid, hash)),
                    )
                    SafeLog.w("AccountRepository", "setKidsPinHash: transient failure, queued for retry", e)
                } else {
                    SafeLog.e("AccountRepository", "setKidsPinHash: transient failure, but no authenticated user to queue against", e)
                }
            }
        }.map { }

    private companion object {
        const val PIN_TTL_MS = 30_000L
        /**
         * Only this instance's identity matters; see fetchKidsPinHash.
         */
        val FAILED = PinRead(null)
    }
}
