/*
 * Runs both ends of a device-to-device playlist handoff and reports each side's progress through
 * its own StateFlow. The receiver creates an EC key pair and opens a session with the public half.
 * It then waits, racing inserted rows against polling, for one payload, decrypts it and decodes a
 * HandoffPlaylist. It hands the result to a plugin extension, to sync unlock or to the playlist
 * repository. The sender moves from Loading to Pick, Confirm and Sending, in that order, builds an
 * envelope and sends it. It counts as sent only once the TV closes its session.
 */
package com.norteren.doevstream.feature.iptv.handoff

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.feature.iptv.data.IptvRepository
import com.norteren.doevstream.feature.iptv.data.PlaylistInput
import com.norteren.doevstream.feature.iptv.sync.IptvSyncRepository
import java.security.interfaces.ECPublicKey
import java.time.OffsetDateTime
import java.util.Base64
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge

/**
 * Drives both sides of the handoff:
 *
 * - Receiver (TV): opens a session, waits for the phone's sealed payload,
 *   decrypts it locally and adopts the playlist, sync key or plugin item.
 * - Sender (phone, signed-in): lists the TVs currently waiting, has the
 *   user confirm one, then sends the chosen playlist to it.
 *
 * The receiver's key pair is held only in memory while a session is live.
 */
class IptvHandoffViewModel(
    private val handoff: IptvHandoffRepository,
    private val repo: IptvRepository,
    private val sync: IptvSyncRepository,
    /** Plugin handlers, matched by kind: `incoming` on receive,
     *  `outgoing` on send. */
    private val extensions: Set<HandoffExtension>,
) : ViewModel() {

    /**
     * The live receiver and its key pair; finish, cancelReceive and onCleared set it back to null.
     */
    private var receiver: HandoffReceiver? = null
    private var receiveJob: Job? = null
    private val _receive = MutableStateFlow<ReceiveState>(ReceiveState.Idle)
    val receive: StateFlow<ReceiveState> = _receive.asStateFlow()

    private var sendJob: Job? = null
    private val _send = MutableStateFlow<SendState>(SendState.Idle)
    val send: StateFlow<SendState> = _send.asStateFlow()

    // --- Receiver (TV) ---

    /**
     * Open a session and wait for an encrypted payload addressed to this
     * TV's key: receive → decrypt → adopt, then close the session.
     */
    fun startReceive(forKey: Boolean = false, expectKind: String? = null) {
        // A second call while a receive is running is ignored, so only one session is open at a
        // time; a finished or cancelled job lets a new one start.
        if (receiveJob?.isActive == true) return
        if (!handoff.signedIn()) {
            _receive.value = ReceiveState.Failed("signin")
            return
        }
        _receive.value = ReceiveState.Starting
        receiveJob = viewModelScope.launch {
            val pair = HandoffCrypto.newKeyPair()
            val pubB64 = HandoffCrypto.encodePublicB64(pair.public as ECPublicKey)
            // If session creation fails, the state becomes "network" before the try block is
            // reached, so the finally block never closes a session that does not exist.
            val created = handoff.createSession(pubB64).getOrElse {
                _receive.value = ReceiveState.Failed("network"); return@launch
            }
            // The deadline is local: the current time plus 600000 ms, so ten minutes from when the
            // session row came back.
            val live = HandoffReceiver(
                sessionId = created.id,
                expiresAtMs = System.currentTimeMillis() + SESSION_TTL_MS,
                keyPair = pair,
            )
            receiver = live
            // The phone's picker derives its own code from the published public key, so the user
            // can match the two screens before confirming.
            _receive.value = ReceiveState.Waiting(
                code = live.checkCode,
                deviceName = created.deviceName,
                expiresAtMs = live.expiresAtMs,
                forKey = forKey,
            )
            SafeLog.i(TAG, "TV waiting (session open)")
            try {
                // Wait no longer than the receiver's own deadline.
                val remaining = (live.expiresAtMs - System.currentTimeMillis())
                    .coerceAtLeast(0L)
                // The timeout uses what is left of the deadline. Time already spent creating the
                // session shrinks it, and a past deadline becomes 0, which times out at once and
                // yields null.
                val row = withTimeoutOrNull(remaining) {
                    awaitPayload(created)
                }
                if (row == null) {
                    _receive.value = ReceiveState.Failed("expired")
                    return@launch
                }
                _receive.value = ReceiveState.Adding
                // A HandoffExpiredException from open maps to "expired", and any other failure,
                // such as bad Base64, maps to "unreadable". Only the exception's class name is
                // logged.
                val body = runCatching { live.open(Base64.getDecoder().decode(row.ciphertext)) }
                    .getOrElse { cause ->
                        val reason = if (cause is HandoffExpiredException) {
                            "expired"
                        } else {
                            "unreadable"
                        }
                        SafeLog.w(TAG, "payload refused: ${cause.javaClass.simpleName}")
                        _receive.value = ReceiveState.Failed(reason)
                        return@launch
                    }
                // A JSON decoding failure leaves the envelope null rather than throwing, so the
                // checks below refuse it as "unreadable".
                val envelope = runCatching {
                    handoff.json.decodeFromString(
                        HandoffPlaylist.serializer(),
                        String(body, Charsets.UTF_8),
                    )
                }.getOrNull()
                // The decrypted bytes are wiped after decoding, whether or not decoding succeeded.
                body.wipe()
                // Refuse payloads of a kind the caller did not ask for.
                if (expectKind != null && envelope?.ext != expectKind) {
                    SafeLog.w(TAG, "payload of another kind refused")
                    _receive.value = ReceiveState.Failed("unreadable")
                    return@launch
                }
                val plugKind = envelope?.ext
                // Dispatch order is ext first, then syncKey, then secret, so an envelope carrying
                // both ext and syncKey is treated as a plugin item.
                if (envelope != null && plugKind != null) {
                    handoff.close(created.id)
                    // Plugin item: handed to the extension registered for its kind.
                    val name = extensions.firstOrNull { it.kind == plugKind }
                        ?.let {
                            // A missing extension, an exception from incoming or a null name all
                            // end as "unreadable".
                            runCatching {
                                it.incoming(envelope.name, envelope.extPayload.orEmpty())
                            }.getOrNull()
                        }
                    if (name != null) {
                        SafeLog.i(TAG, "TV received a $plugKind item from the phone")
                        _receive.value = ReceiveState.Added(name)
                    } else {
                        SafeLog.i(TAG, "$plugKind item refused")
                        _receive.value = ReceiveState.Failed("unreadable")
                    }
                    return@launch
                }
                val syncKeyB64 = envelope?.syncKey
                if (syncKeyB64 != null) {
                    handoff.close(created.id)
                    val keyBytes = Base64.getDecoder().decode(syncKeyB64)
                    // The decoded key bytes are wiped in finally, even if unlockWithKey throws.
                    val ok = try {
                        sync.unlockWithKey(keyBytes)
                    } finally {
                        keyBytes.wipe()
                    }
                    SafeLog.i(TAG, if (ok) "TV unlocked sync with the phone's key" else "sync key refused")
                    _receive.value = if (ok) {
                        ReceiveState.Unlocked
                    } else {
                        ReceiveState.Failed("unreadable")
                    }
                    return@launch
                }
                // toInput returns null when the secret is missing, of an unknown kind or
                // incomplete.
                val input = envelope?.toInput()
                if (envelope == null || input == null) {
                    _receive.value = ReceiveState.Failed("unreadable")
                    return@launch
                }
                // The session is closed before the playlist is stored, so the waiting phone can
                // stop once this point is reached.
                handoff.close(created.id)
                repo.add(input)
                SafeLog.i(TAG, "TV added a playlist from the phone")
                _receive.value = ReceiveState.Added(envelope.name)
            } finally {
                // Whatever happened, the session is closed on the way out.
                finish(created.id)
            }
        }
    }

    /**
     * Cancelling makes the coroutine's finally run finish, which closes the session. The state is
     * reset to Idle here straight away, without waiting for that cleanup.
     */
    fun cancelReceive() {
        receiveJob?.cancel()
        receiveJob = null
        receiver = null
        _receive.value = ReceiveState.Idle
    }

    /**
     * Only the key is dropped here; viewModelScope is cancelled separately, which runs the live
     * job's finally.
     */
    override fun onCleared() {
        receiver = null
    }

    private suspend fun finish(sessionId: String) {
        receiver = null
        handoff.close(sessionId)
    }

    /** Inserted payload rows raced against a periodic poll; the first
     *  row to arrive wins. */
    private suspend fun awaitPayload(session: HandoffSessionRow): HandoffPayloadRow? {
        val rows: Flow<HandoffPayloadRow> =
            runCatching { handoff.payloadInserts(session.id) }.getOrElse { flow { } }
        // Each round waits POLL_MS (5 s) before its first lookup; a failed lookup or a missing row
        // emits nothing and the loop goes on.
        val poll = flow {
            while (true) {
                delay(POLL_MS)
                handoff.payload(session.id).getOrNull()?.let { emit(it) }
            }
        }
        // firstOrNull stops both flows at the first row; the poll never ends on its own, so only
        // the caller's timeout can make this return null.
        return merge(rows, poll).firstOrNull()
    }

    // --- Sender (phone, signed-in) ---

    /** Load the waiting TVs and enter the picker. */
    fun startSend(playlistId: String, playlistName: String) {
        if (!handoff.signedIn()) {
            _send.value = SendState.Failed("signin")
            return
        }
        _send.value = SendState.Loading(playlistId, playlistName)
        // Any earlier load or send job is cancelled so that only one coroutine writes to _send.
        sendJob?.cancel()
        sendJob = viewModelScope.launch {
            val rows = handoff.waitingTvs().getOrElse {
                _send.value = SendState.Failed("network")
                return@launch
            }
            // Bad key blob → skip that TV, never crash the picker.
            val tvs = rows.mapNotNull { row ->
                runCatching {
                    WaitingTv(
                        row,
                        HandoffCrypto.checkCode(
                            HandoffCrypto.encodePublic(HandoffCrypto.decodePublicB64(row.publicKey)),
                        ),
                    )
                }.getOrNull()
            }
            _send.value = SendState.Pick(playlistId, playlistName, tvs)
        }
    }

    fun chooseTv(tv: WaitingTv) {
        // Choosing a TV only works from the Pick state; otherwise the call does nothing.
        val pick = _send.value as? SendState.Pick ?: return
        _send.value = SendState.Confirm(pick.playlistId, pick.playlistName, tv)
    }

    fun dismissSend() {
        sendJob?.cancel()
        _send.value = SendState.Idle
    }

    fun confirmSend() {
        // Only a Confirm state reached through chooseTv can start a send.
        val confirm = _send.value as? SendState.Confirm ?: return
        val tv = confirm.tv
        val tvName = tv.row.deviceName
        // The row's server-given expiry is checked before sending; a row expired at or before now
        // fails without any network call.
        if (expired(tv.row)) {
            _send.value = SendState.Failed("expired")
            return
        }
        _send.value = SendState.Sending(tvName)
        sendJob?.cancel()
        sendJob = viewModelScope.launch {
            // The playlist id takes one of three forms: SYNC_KEY sends the sync key, an EXT_PREFIX
            // id sends a plugin item, and any other id sends a stored playlist secret.
            val envelope = if (confirm.playlistId == SYNC_KEY) {
                // Synthetic id: the sync key travels as the envelope's `syncKey`.
                val keyBytes = sync.keyForHandoff() ?: run {
                    _send.value = SendState.Failed("network")
                    return@launch
                }
                val keyB64 = Base64.getEncoder().encodeToString(keyBytes)
                // Envelope version 2 carries only the Base64 sync key; the raw key bytes are
                // zeroed once encoded.
                val built = HandoffPlaylist(2, syncKey = keyB64)
                keyBytes.fill(0)
                built
            } else if (!confirm.playlistId.startsWith(EXT_PREFIX)) {
                // No stored secret for the id is reported as "network".
                val secret = repo.secretOf(confirm.playlistId) ?: run {
                    _send.value = SendState.Failed("network")
                    return@launch
                }
                HandoffPlaylist(name = confirm.playlistName, secret = secret)
            } else {
                // Plugin item, encoded as "__ext__:<plugin-kind>:<id>".
                val parts = confirm.playlistId
                    .removePrefix(EXT_PREFIX)
                    .split(":", limit = 2)
                val kind = parts[0]
                val id = parts.getOrElse(1) { "" }
                // A missing extension, an exception from outgoing or a null result is reported as
                // "network".
                val coords = extensions.firstOrNull { it.kind == kind }
                    ?.let { runCatching { it.outgoing(id) }.getOrNull() }
                    ?: run {
                        _send.value = SendState.Failed("network")
                        return@launch
                    }
                HandoffPlaylist(
                    v = 3,
                    name = coords.first,
                    ext = kind,
                    extPayload = coords.second,
                )
            }
            handoff.send(tv.row, envelope).getOrElse {
                // The failure is classified by its message: text containing "expired" or
                // "row-level security" maps to "expired", and anything else maps to "network".
                val code = it.message.orEmpty()
                _send.value = if (code.contains("expired") ||
                    code.contains("row-level security")
                ) {
                    SendState.Failed("expired") // closed meanwhile / expired
                } else {
                    SendState.Failed("network")
                }
                return@launch
            }
            SafeLog.i(TAG, "phone sent a playlist (ciphertext only)")
            // "Sent" only once the TV has closed its session; otherwise "no answer".
            val closed = withTimeoutOrNull(ANSWER_MS) { waitClosed(tv.row.id) }
            _send.value = if (closed == true) {
                SendState.Sent(tvName)
            } else {
                SendState.Failed("no_answer")
            }
        }
    }

    /** Polls until the TV has closed the session; a failed check counts
     *  as still open. Only the caller's timeout ends the wait. */
    private suspend fun waitClosed(sessionId: String): Boolean {
        while (true) {
            // A failed check defaults to true, meaning still open, so network errors keep the loop
            // polling every ACK_POLL_MS (2 s).
            if (!handoff.sessionOpen(sessionId).getOrDefault(true)) return true
            delay(ACK_POLL_MS)
        }
    }

    /** True once the session's expiry has passed; an unparsable date
     *  counts as not expired. */
    private fun expired(row: HandoffSessionRow): Boolean = runCatching {
        // The comparison is inclusive, so an expiry exactly equal to now already counts as
        // expired.
        OffsetDateTime.parse(row.expiresAt).toInstant().toEpochMilli() <=
            System.currentTimeMillis()
    }.getOrDefault(false)

    private fun HandoffPlaylist.toInput(): PlaylistInput? {
        val secret = this.secret ?: return null
        // Only the kinds "m3u" and "xtream" produce an input; any other kind falls through to
        // null.
        when (secret.kind) {
            "m3u" -> {
                // The URL must begin with "http", which also admits "https"; otherwise there is no
                // input.
                val target = secret.m3uUrl?.takeIf { it.startsWith("http") }
                    ?: return null
                return PlaylistInput.M3u(
                    name = name,
                    url = target,
                    epgUrl = secret.epgUrl,
                    userAgent = secret.userAgent,
                    extraEpgUrls = secret.extraEpgUrls,
                )
            }
            "xtream" -> if (secret.server != null && secret.username != null && secret.password != null) {
                // All three Xtream credentials must be present; if any is null the branch is
                // skipped and null is returned.
                return PlaylistInput.Xtream(
                    name = name,
                    server = secret.server,
                    username = secret.username,
                    password = secret.password,
                    epgUrl = secret.epgUrl,
                    userAgent = secret.userAgent,
                    extraEpgUrls = secret.extraEpgUrls,
                )
            }
        }
        return null
    }

    companion object {
        private const val TAG = "IptvHandoff"
        /** Synthetic playlist id that sends the sync key instead of a
         *  playlist. */
        const val SYNC_KEY = "__iptv_sync_key__"
        /** Prefix of plugin item ids: `__ext__:<plugin-kind>:<id>`. */
        const val EXT_PREFIX = "__ext__:"
        /**
         * Ten minutes for a receiver session, 5 s between payload polls, 2 s between
         * session-closed polls, and 60 s for the sender to wait for the TV's answer.
         */
        private const val SESSION_TTL_MS = 600_000L
        const val POLL_MS = 5_000L
        private const val ACK_POLL_MS = 2_000L
        const val ANSWER_MS = 60_000L
    }
}
