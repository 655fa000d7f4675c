package com.norteren.doevstream.core.supabase

import com.norteren.doevstream.core.network.SafeLog
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.decodeRecord
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withContext
import java.time.Instant

class PlayRequestRepository(
    private val supabase: SupabaseClient,
    private val authRepo: AuthRepository,
) {
    private val table = "play_requests"

    // Explicit column list used instead of a wildcard select.
    private val columns = listOf(
        "id", "target_device_id", "content_type", "content_id", "season", "episode",
        "title", "poster", "stream_url", "expires_at",
    ).joinToString(",")

    /** The user's unexpired requests targeted at [deviceId], oldest first. */
    suspend fun pending(deviceId: String): Result<List<RemotePlayRequest>> = runCatching {
        // A missing user turns into a failed Result rather than a thrown exception.
        val userId = authRepo.getCurrentUserId() ?: throw IllegalStateException("Not authenticated")
        supabase.from(table).select(Columns.raw(columns)) {
            filter {
                eq("user_id", userId)
                eq("target_device_id", deviceId)
                // Expired rows are only excluded here, not removed.
                gt("expires_at", Instant.now().toString())
            }
            order("created_at", Order.ASCENDING)
        }.decodeList<RemotePlayRequest>()
    }

    /** Claims a single request by deleting it and returning the deleted row; null if already consumed. */
    suspend fun claim(id: String): Result<RemotePlayRequest?> = runCatching {
        val userId = authRepo.getCurrentUserId() ?: throw IllegalStateException("Not authenticated")
        // Deleting with a returned selection makes the claim one-shot: a second caller matches no
        // row, gets an empty list and so null.
        supabase.from(table).delete {
            select(Columns.raw(columns))
            filter {
                eq("id", id)
                eq("user_id", userId)
            }
        }.decodeList<RemotePlayRequest>().firstOrNull()
    }

    /** Marks ids consumed by deleting them. */
    suspend fun discard(ids: List<String>): Result<Unit> = runCatching {
        // An empty list returns success at once, with no auth check and no request carrying an
        // empty "in" filter.
        if (ids.isEmpty()) return@runCatching
        val userId = authRepo.getCurrentUserId() ?: throw IllegalStateException("Not authenticated")
        supabase.from(table).delete {
            filter {
                isIn("id", ids)
                eq("user_id", userId)
            }
        }
    }

    /**
     * Live stream of inserts targeted at [deviceId] via Supabase Realtime.
     */
    fun inserts(deviceId: String): Flow<RemotePlayRequest> = flow {
        // Masking the hash to its low 32 bits keeps the channel name non-negative, so a hash of -1
        // becomes 4294967295; the same deviceId always maps to the same channel.
        val channelId = "play-requests-${deviceId.hashCode().toLong() and 0xFFFFFFFFL}"
        val channel = supabase.realtime.channel(channelId)
        val changes = channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
            table = this@PlayRequestRepository.table
            // Server-side filter on the target device.
            filter("target_device_id", FilterOperator.EQ, deviceId)
        }
        // Subscribe only after the change flow is registered, because the library rejects
        // listeners added to an already joined channel.
        channel.subscribe()
        SafeLog.d("SendToTv", "Realtime channel joined (socket ${supabase.realtime.status.value})")
        try {
            // Records that fail to decode are skipped.
            emitAll(
                changes.mapNotNull { action ->
                    runCatching { action.decodeRecord<RemotePlayRequest>() }.getOrNull()
                },
            )
        } finally {
            // Non-cancellable so the channel is removed even when collection is cancelled;
            // a failed removal is ignored.
            withContext(NonCancellable) {
                runCatching { supabase.realtime.removeChannel(channel) }
                delay(500)
                SafeLog.d("SendToTv", "Realtime channel left (socket ${supabase.realtime.status.value})")
            }
        }
    }
}
