package com.norteren.doevstream.core.supabase

import com.norteren.doevstream.core.database.dao.PendingSyncOpDao
import com.norteren.doevstream.core.database.entity.PendingSyncOpEntity
import com.norteren.doevstream.core.network.SafeLog
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * The offline queue of Supabase writes. A repository whose write failed for a network or
 * transient reason ([isNetworkOrTransient]) enqueues it; the queue sends the writes again, oldest
 * first, when the device is back online and someone is signed in.
 *
 * Rules of a drain: a write that goes through leaves the queue; a transient failure counts an
 * attempt and stops the drain there (the rest would fail the same way, and order is kept); a
 * write the server refuses for good is dropped, as is one that failed [MAX_ATTEMPTS] times or
 * can't be read back.
 */
class SyncQueueRepository(
    private val dao: PendingSyncOpDao,
    private val supabase: SupabaseClient,
    private val authRepo: AuthRepository,
) {
    /** A queued write: [row] for insert/upsert/update, [key] (column → value) for delete. */
    @Serializable
    internal data class QueuedOp(
        val table: String,
        val row: JsonElement? = null,
        val key: JsonObject? = null,
    )

    private val started = AtomicBoolean(false)
    private val drainLock = Mutex()

    /**
     * Queues [operation] ("insert", "upsert", "update" or "delete") on [table]. [payload] is the
     * row's JSON; a delete passes an empty payload and its key's JSON as [key].
     */
    suspend fun enqueue(operation: String, table: String, payload: String, key: String = "") {
        val op = QueuedOp(
            table = table,
            row = payload.takeIf { it.isNotBlank() }?.let { syncJson.parseToJsonElement(it) },
            key = key.takeIf { it.isNotBlank() }?.let { syncJson.parseToJsonElement(it).jsonObject },
        )
        dao.insert(PendingSyncOpEntity(kind = operation, payload = syncJson.encodeToString(QueuedOp.serializer(), op)))
        SafeLog.d(TAG, "queued $operation on $table")
    }

    /**
     * Drains the queue each time the device comes online while signed in, once per process;
     * later calls are ignored.
     */
    fun start(scope: CoroutineScope, online: Flow<Boolean>) {
        if (!started.compareAndSet(false, true)) return
        scope.launch {
            combine(online, authRepo.sessionFlow) { isOnline, _ -> isOnline && authRepo.getCurrentUserId() != null }
                .distinctUntilChanged()
                .collect { ready -> if (ready) runCatching { drainQueue() } }
        }
    }

    /** Sends the queued writes; returns how many went through. Nothing is sent while signed out. */
    suspend fun drainQueue(): Int {
        if (authRepo.getCurrentUserId() == null) return 0
        return drain(::send)
    }

    internal suspend fun drain(send: suspend (kind: String, op: QueuedOp) -> Unit): Int = drainLock.withLock {
        var sent = 0
        for (entity in dao.getAll()) {
            if (entity.attempts >= MAX_ATTEMPTS) {
                SafeLog.w(TAG, "dropping ${entity.kind} #${entity.id} after ${entity.attempts} attempts")
                dao.deleteById(entity.id)
                continue
            }
            val op = runCatching { syncJson.decodeFromString(QueuedOp.serializer(), entity.payload) }.getOrNull()
            if (op == null) {
                dao.deleteById(entity.id)
                continue
            }
            try {
                send(entity.kind, op)
                dao.deleteById(entity.id)
                sent++
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                if (e.isNetworkOrTransient()) {
                    dao.incrementAttempts(entity.id)
                    SafeLog.w(TAG, "drain paused at ${entity.kind} on ${op.table}: ${e.message}")
                    break
                }
                SafeLog.w(TAG, "dropping ${entity.kind} on ${op.table}, refused: ${e.message}")
                dao.deleteById(entity.id)
            }
        }
        sent
    }

    private suspend fun send(kind: String, op: QueuedOp) {
        val query = supabase.from(op.table)
        when (kind) {
            "insert" -> query.insert(rowsOf(op))
            "upsert" -> query.upsert(rowsOf(op)) {
                UPSERT_CONFLICT[op.table]?.let { onConflict = it }
            }
            "update" -> {
                val row = op.row?.jsonObject ?: error("update without a row")
                val id = (row["id"] as? JsonPrimitive)?.content ?: error("update without an id")
                query.update({ row.forEach { (column, value) -> if (column != "id") set(column, value) } }) {
                    filter { eq("id", id) }
                }
            }
            "delete" -> {
                val key = op.key ?: error("delete without a key")
                val userId = authRepo.getCurrentUserId()
                query.delete {
                    filter {
                        key.forEach { (column, value) ->
                            if (value is JsonNull) exact(column, null) else eq(column, (value as JsonPrimitive).content)
                        }
                        // Keys name the row within the signed-in user's rows.
                        if (userId != null && "user_id" !in key && op.table in USER_TABLES) eq("user_id", userId)
                    }
                }
            }
            else -> error("unknown queued operation $kind")
        }
    }

    /** The queued row, or rows when several were written at once, as one list. */
    private fun rowsOf(op: QueuedOp): List<JsonObject> = when (val row = op.row) {
        is JsonArray -> row.map { it.jsonObject }
        null -> error("${op.table}: write without a row")
        else -> listOf(row.jsonObject)
    }

    internal companion object {
        private const val TAG = "SyncQueue"
        const val MAX_ATTEMPTS = 10

        /** The columns each table's upsert replaces a row on. */
        val UPSERT_CONFLICT = mapOf(
            "devices" to "user_id,device_id",
            "user_settings" to "profile_id",
            "watch_progress" to WATCH_PROGRESS_CONFLICT,
            "user_addons" to "profile_id,manifest_url",
            "my_list" to "profile_id,content_id",
            "profiles" to "id",
        )

        /** Tables whose rows carry their owner's user_id. */
        val USER_TABLES = setOf("devices", "watch_progress", "watch_profiles", "user_addons", "my_list")
    }
}
