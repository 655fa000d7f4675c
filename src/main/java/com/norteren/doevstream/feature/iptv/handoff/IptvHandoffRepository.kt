package com.norteren.doevstream.feature.iptv.handoff

import android.content.Context
import android.os.Build
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.AuthRepository
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.decodeRecord
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.util.Base64

/**
 * Client side of the iptv handoff. Queries carry no uid filter. The payload is encrypted before it
 * leaves this device (see HandoffCrypto); the DB only ever sees ciphertext.
 */
class IptvHandoffRepository(
    private val context: Context,
    private val supabase: SupabaseClient,
    private val auth: AuthRepository,
) {
    private val sessions = "iptv_handoff_sessions"; private val payloads = "iptv_handoff_payloads"

    private val sessionCols = Columns.list("id", "device_name", "public_key", "expires_at")
    private val payloadCols = Columns.list("session_id", "ciphertext")

    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Best-effort label for this device: the user-set device name, else manufacturer and model, at most 100 chars. */
    fun deviceName(): String = runCatching {
        val name = android.provider.Settings.Global.getString(context.contentResolver, android.provider.Settings.Global.DEVICE_NAME)
        if (!name.isNullOrBlank()) name else "${Build.MANUFACTURER} ${Build.MODEL}"
    }.getOrDefault("${Build.MANUFACTURER} ${Build.MODEL}")
        .trim().take(100)

    /** Advertises a fresh session carrying this device's public key (base64). */
    suspend fun createSession(publicKeyB64: String): Result<HandoffSessionRow> = runCatching {
        // Fails early without a network call when no user is signed in.
        auth.currentUserId ?: error("Not authenticated")
        supabase.postgrest[sessions]
            .insert(listOf(NewSession(deviceName = deviceName(), publicKey = publicKeyB64))) { select(sessionCols) }
            .decodeList<HandoffSessionRow>().first()
    }.onFailure { SafeLog.w(TAG, "session create failed: ${it.javaClass.simpleName}") }

    /** Whether the session row still exists. */
    suspend fun sessionOpen(sessionId: String): Result<Boolean> = runCatching {
        supabase.postgrest[sessions].select(Columns.list("id")) { filter { eq("id", sessionId) } }
            .decodeList<Map<String, String>>().isNotEmpty()
    }

    /** Lists the waiting sessions, newest first. */
    suspend fun waitingTvs(): Result<List<HandoffSessionRow>> = runCatching {
        auth.currentUserId ?: error("Not authenticated")
        supabase.postgrest[sessions].select(sessionCols) {
            order("created_at", Order.DESCENDING)
        }.decodeList<HandoffSessionRow>()
    }.onFailure { SafeLog.w(TAG, "list failed: ${it.javaClass.simpleName}") }

    /** Emits payload rows inserted for this session via Realtime; the channel is removed when collection ends. */
    fun payloadInserts(sessionId: String): Flow<HandoffPayloadRow> = flow {
        // The hash is masked to an unsigned 32-bit value so the channel name never has a minus
        // sign, e.g. a hashCode of -1 becomes 4294967295. The same session id always maps to the
        // same channel name.
        val channelId = (sessionId.hashCode().toLong() and 0xffffffffL)
        val channel = supabase.realtime.channel("iptv-handoff-$channelId")
        val inserts = channel.postgresChangeFlow<PostgresAction.Insert>(schema = "public") {
            table = payloads; filter("session_id", FilterOperator.EQ, sessionId)
        }
        // The insert listener is registered before subscribing so that it is attached to the
        // channel when the subscription starts.
        channel.subscribe()
        try {
            // Records that fail to decode are dropped instead of ending the flow.
            inserts.mapNotNull { runCatching { it.decodeRecord<HandoffPayloadRow>() }.getOrNull() }.collect { row -> emit(row) }
        } finally {
            // Runs even when the collector is cancelled, so the channel is still removed. A failed
            // removal is swallowed.
            withContext(NonCancellable) { runCatching { supabase.realtime.removeChannel(channel) } }
        }
    }

    /** One-shot fetch of the payload row for a session, or null if there is none. */
    suspend fun payload(sessionId: String): Result<HandoffPayloadRow?> = runCatching {
        supabase.postgrest[payloads].select(columns = payloadCols) { filter { eq("session_id", sessionId) } }
            .decodeSingleOrNull<HandoffPayloadRow>()
    }

    /** Cleanup: delete the payload, then the session. Runs non-cancellably; failures come back as a failed Result. */
    suspend fun close(sessionId: String): Result<Unit> = runCatching {
        // the delete responses are discarded, never decoded
        withContext(NonCancellable) {
            // The payload goes first, so if the session delete then fails, no payload is left
            // behind for a session that is still listed.
            supabase.postgrest[payloads].delete { filter { eq("session_id", sessionId) } }
            supabase.postgrest[sessions].delete { filter { eq("id", sessionId) } }
        }
        // Makes the Result carry Unit rather than whatever the delete block returns.
        Unit
    }

    /**
     * Encrypts [playlist] to [session]'s public key and inserts it as the payload row.
     *
     * The plaintext bytes are zeroed right after encryption.
     */
    suspend fun send(session: HandoffSessionRow, playlist: HandoffPlaylist): Result<Unit> = runCatching {
        // Fails before any encryption or network call when no user is signed in. The id itself is
        // not used.
        auth.currentUserId ?: error("Not authenticated")
        val plaintext = json.encodeToString(HandoffPlaylist.serializer(), playlist).toByteArray(Charsets.UTF_8)
        val packed = try {
            val freshKey = HandoffCrypto.decodePublicB64(session.publicKey)
            HandoffCrypto.encrypt(freshKey, session.id, plaintext)
        } finally {
            // Zeroing happens in finally, so the plaintext is wiped even if key decoding or
            // encryption throws.
            plaintext.fill(0)
        }
        val ciphertext = Base64.getEncoder().encodeToString(packed)
        // The limit applies to the base64 text. 16384 chars is 12288 packed bytes, since base64
        // uses 4 chars per 3 bytes.
        if (ciphertext.length > MAX_CIPHERTEXT) throw IllegalArgumentException("too_large")
        supabase.postgrest[payloads].insert(listOf(HandoffPayloadRow(sessionId = session.id, ciphertext = ciphertext)))
        Unit
    }.onFailure { SafeLog.w(TAG, "send failed: ${it.javaClass.simpleName}") }

    /** Whether a user is signed in. */
    fun signedIn(): Boolean = auth.currentUserId != null

    companion object {
        /** Upper bound on the base64 ciphertext length accepted by send. */
        const val MAX_CIPHERTEXT = 16 * 1024
        const val SESSION_MS = 10 * 60_000L
        const val TAG = "IptvHandoff"
    }
}
