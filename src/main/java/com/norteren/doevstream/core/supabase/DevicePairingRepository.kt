package com.norteren.doevstream.core.supabase

import com.norteren.doevstream.BuildConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import java.security.SecureRandom
import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Signs a TV in from a phone. The TV (not signed in) creates a row in `device_pairings` with a
 * secret token and a short user code and shows both (QR code / typed code); a signed-in client
 * approves it by writing its session's tokens into the row; the TV polls the row by token, takes
 * the session and deletes the row.
 */
class DevicePairingRepository(
    private val supabase: SupabaseClient,
) {
    private val table = "device_pairings"

    /** A pairing the TV shows: [token] is secret, [userCode] is what a person types. */
    data class PairingHandle(val token: String, val userCode: String?)

    /** The session a signed-in client handed over. [expiresAt] is in epoch seconds. */
    data class PairedSession(val accessToken: String, val refreshToken: String, val expiresAt: Long)

    @Serializable
    private data class NewPairing(
        val token: String,
        @SerialName("user_code") val userCode: String,
        @SerialName("device_name") val deviceName: String,
        @SerialName("expires_at") val expiresAt: String,
    )

    @Serializable
    private data class PairingRow(
        val token: String,
        @SerialName("user_code") val userCode: String? = null,
        @SerialName("access_token") val accessToken: String? = null,
        @SerialName("refresh_token") val refreshToken: String? = null,
        @SerialName("session_expires_at") val sessionExpiresAt: Long? = null,
    )

    suspend fun createPairing(deviceName: String): PairingHandle {
        val token = newToken()
        val code = generateUserCode()
        val row = NewPairing(
            token = token,
            userCode = code,
            deviceName = deviceName.take(100),
            expiresAt = Instant.now().plusMillis(PAIRING_TTL_MS).toString(),
        )
        val created = supabase.from(table).insert(row) { select(Columns.list("token", "user_code")) }
            .decodeList<PairingRow>().firstOrNull()
        // The server may hand out its own code; without an answer the code sent stands.
        return PairingHandle(token, created?.userCode ?: code)
    }

    /**
     * The handed-over session once the pairing was approved, else null (not yet, or gone).
     * The row is deleted when taken, so a session is handed out once.
     */
    suspend fun pollPairing(token: String): PairedSession? {
        val row = runCatching {
            supabase.from(table).select {
                filter { eq("token", token) }
            }.decodeList<PairingRow>().firstOrNull()
        }.getOrNull() ?: return null
        val access = row.accessToken?.takeIf { it.isNotBlank() } ?: return null
        val refresh = row.refreshToken?.takeIf { it.isNotBlank() } ?: return null
        runCatching { supabase.from(table).delete { filter { eq("token", token) } } }
        return PairedSession(access, refresh, row.sessionExpiresAt ?: 0L)
    }

    private fun newToken(): String {
        val bytes = ByteArray(32)
        random.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    companion object {
        /** A pairing is valid this long (the TV stops polling after the same time). */
        const val PAIRING_TTL_MS = 10 * 60_000L

        /** Letters and digits that can't be mistaken for each other (no 0/O, 1/I/L). */
        private const val CODE_ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789"
        private const val CODE_LENGTH = 8

        private val random = SecureRandom()

        /** A random user code of [CODE_LENGTH] characters from [CODE_ALPHABET]. */
        @JvmStatic
        fun generateUserCode(): String =
            String(CharArray(CODE_LENGTH) { CODE_ALPHABET[random.nextInt(CODE_ALPHABET.length)] })

        /** "ABCD2345" → "ABCD-2345", in two halves as it is shown and read out. */
        @JvmStatic
        fun formatUserCode(code: String): String {
            val clean = code.filter { it.isLetterOrDigit() }.uppercase()
            if (clean.length < 2) return clean
            val half = (clean.length + 1) / 2
            return clean.substring(0, half) + "-" + clean.substring(half)
        }

        /**
         * The page a phone opens to approve a code: served with the Supabase project, or the app's
         * own link when [deepLink].
         */
        @JvmStatic
        fun pairUrl(deepLink: Boolean): String =
            if (deepLink) "doevstream://pair" else BuildConfig.SUPABASE_URL.trimEnd('/') + "/functions/v1/pair"

        /**
         * Wait before the next poll, by time since pairing began: every 2 s in the first minute,
         * then 5 s until 5 min, then 10 s.
         */
        @JvmStatic
        fun pairingPollDelayMs(elapsedMs: Long): Long = when {
            elapsedMs < 60_000L -> 2_000L
            elapsedMs < 5 * 60_000L -> 5_000L
            else -> 10_000L
        }
    }
}
