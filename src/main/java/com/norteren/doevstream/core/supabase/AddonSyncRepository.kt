package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.builtins.ListSerializer

/**
 * A watch profile's installed add-ons in `user_addons`, one row per profile and manifest URL.
 * Writes that fail for a network or transient reason are queued in [syncQueue] and the failure is
 * still returned.
 */
class AddonSyncRepository(
    private val supabase: SupabaseClient,
    private val authRepo: AuthRepository,
    private val syncQueue: SyncQueueRepository,
) {
    private val table = "user_addons"

    private fun requireUserId(): String = authRepo.getCurrentUserId() ?: error("Not authenticated")

    /** The profile's add-ons in install order. */
    suspend fun pullAddons(profileId: String): Result<List<RemoteUserAddon>> = runCatching {
        val userId = requireUserId()
        supabase.from(table).select {
            filter {
                eq("user_id", userId)
                eq("profile_id", profileId)
            }
            order("install_order", Order.ASCENDING)
        }.decodeList<RemoteUserAddon>()
    }

    /** Writes each add-on's state (name, version, on/off, order) for the profile. */
    suspend fun pushAddons(profileId: String, addons: List<RemoteUserAddon>): Result<Unit> {
        if (addons.isEmpty()) return Result.success(Unit)
        return write(profileId) { userId ->
            addons.map { UserAddonRow(userId, profileId, it.manifestUrl, it.name, it.version, it.enabled, it.installOrder) }
        }
    }

    suspend fun pushAddon(
        profileId: String,
        manifestUrl: String,
        name: String?,
        version: String?,
        enabled: Boolean,
        sortOrder: Int,
    ): Result<Unit> = write(profileId) { userId ->
        listOf(UserAddonRow(userId, profileId, manifestUrl, name, version, enabled, sortOrder))
    }

    suspend fun removeAddon(profileId: String, manifestUrl: String): Result<Unit> = runCatching {
        val userId = requireUserId()
        supabase.from(table).delete {
            filter {
                eq("user_id", userId)
                eq("profile_id", profileId)
                eq("manifest_url", manifestUrl)
            }
        }
        Unit
    }.onFailure { e ->
        if (e.isNetworkOrTransient()) {
            syncQueue.enqueue(
                "delete", table, "",
                syncJson.encodeToString(AddonDeleteKey.serializer(), AddonDeleteKey(profileId, manifestUrl)),
            )
        }
    }

    private suspend fun write(profileId: String, rows: (userId: String) -> List<UserAddonRow>): Result<Unit> =
        runCatching {
            supabase.from(table).upsert(rows(requireUserId())) { onConflict = "profile_id,manifest_url" }
            Unit
        }.onFailure { e ->
            // Without a signed-in user there is no owner to queue the rows for.
            val userId = authRepo.getCurrentUserId()
            if (e.isNetworkOrTransient() && userId != null) {
                syncQueue.enqueue(
                    "upsert", table,
                    syncJson.encodeToString(ListSerializer(UserAddonRow.serializer()), rows(userId)),
                )
            }
        }
}
