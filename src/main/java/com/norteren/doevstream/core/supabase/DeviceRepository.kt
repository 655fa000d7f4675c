package com.norteren.doevstream.core.supabase

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order

/**
 * Reads and writes [DeviceMetadata] rows in the Supabase `devices` table.
 * Every query filters by the current user id.
 *
 * Upsert and delete are offline-aware: on a network or transient error the
 * operation is enqueued in [syncQueue] and the failure is still returned.
 */
class DeviceRepository(
    private val supabase: SupabaseClient,
    private val authRepo: AuthRepository,
    private val syncQueue: SyncQueueRepository,
) {
    private val table = "devices"

    suspend fun list(): Result<List<RemoteDevice>> = runCatching {
        // A missing user id becomes a failed Result, not a thrown exception, because error() runs
        // inside runCatching.
        val userId = authRepo.getCurrentUserId() ?: error("Not authenticated")
        val response = supabase.from(table).select {
            filter { eq("user_id", userId) }
            // Most recently seen devices come first.
            order("last_seen", Order.DESCENDING)
        }
        response.decodeList<RemoteDevice>()
    }

    /**
     * Upserts the current device's row, keyed on `user_id,device_id`.
     *
     * When [clearRevocation] is `true` the row is written as a
     * [RemoteDeviceSignIn], otherwise as a [RemoteDevice]. A network or
     * transient failure is queued as a [RemoteDevice] upsert.
     */
    suspend fun upsertCurrent(
        metadata: DeviceMetadata,
        clearRevocation: Boolean = false,
    ): Result<Unit> {
        val result = runCatching {
            val userId = authRepo.getCurrentUserId() ?: error("Not authenticated")
            if (clearRevocation) {
                supabase.from(table).upsert(
                    RemoteDeviceSignIn(
                        userId = userId,
                        deviceId = metadata.deviceId,
                        deviceName = metadata.deviceName,
                        platform = metadata.platform,
                        appVersion = metadata.appVersion,
                    )
                ) {
                    // The conflict target is the user/device pair, the same pair that delete
                    // filters on.
                    onConflict = "user_id,device_id"
                }
            } else {
                supabase.from(table).upsert(
                    RemoteDevice(
                        userId = userId,
                        deviceId = metadata.deviceId,
                        deviceName = metadata.deviceName,
                        platform = metadata.platform,
                        appVersion = metadata.appVersion,
                    )
                ) {
                    onConflict = "user_id,device_id"
                }
            }
            // Yields Unit so the Result carries no upsert response.
            Unit
        }
        // isFailure guarantees a non-null exception, so the !! cannot throw. Only network or
        // transient errors are queued; other failures are returned without a retry.
        if (result.isFailure && result.exceptionOrNull()!!.isNetworkOrTransient()) {
            // The user id read inside runCatching is out of scope here. Without a signed-in user
            // nothing is queued.
            val userId = authRepo.getCurrentUserId()
            if (userId != null) {
                // The queued row is always a RemoteDevice, whatever clearRevocation was.
                val payload = syncJson.encodeToString(
                    RemoteDevice.serializer(),
                    RemoteDevice(
                        userId = userId,
                        deviceId = metadata.deviceId,
                        deviceName = metadata.deviceName,
                        platform = metadata.platform,
                        appVersion = metadata.appVersion,
                    )
                )
                syncQueue.enqueue("upsert", table, payload)
            }
        }
        // The original failure is still returned after queueing, so callers see the error.
        return result
    }

    /**
     * Deletes the current user's row for [deviceId].
     *
     * On a network or transient failure the operation is enqueued and the
     * failure is returned.
     */
    suspend fun delete(deviceId: String): Result<Unit> {
        val result = runCatching {
            val userId = authRepo.getCurrentUserId() ?: error("Not authenticated")
            supabase.from(table).delete {
                filter {
                    eq("user_id", userId)
                    eq("device_id", deviceId)
                }
            }
            Unit
        }
        if (result.isFailure && result.exceptionOrNull()!!.isNetworkOrTransient()) {
            // The queued key holds only the device id.
            val payload = syncJson.encodeToString(DeviceDeleteKey.serializer(), DeviceDeleteKey(deviceId = deviceId))
            syncQueue.enqueue("delete", table, "", payload)
        }
        return result
    }
}
