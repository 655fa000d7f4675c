package com.norteren.doevstream.feature.iptv.sync

import android.content.Context
import android.content.SharedPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.feature.iptv.data.IptvRepository
import com.norteren.doevstream.feature.iptv.data.IptvVault
import com.norteren.doevstream.feature.iptv.data.PlaylistEntity
import com.norteren.doevstream.feature.iptv.data.PlaylistInput
import com.norteren.doevstream.feature.iptv.data.PlaylistSecret
import com.norteren.doevstream.feature.livetv.marks.LiveMarksRepository
import io.github.jan.supabase.SupabaseClient
import java.util.Base64
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Syncs playlists, private marks and extra sections between a signed-in user's devices
 * through a remote copy encrypted with a key derived from the user's passphrase.
 */
class IptvSyncRepository(
    context: Context,
    private val supabase: SupabaseClient,
    private val auth: AuthRepository,
    private val vault: IptvVault,
    private val repo: IptvRepository,
    private val ledger: SyncLedger,
    private val marks: LiveMarksRepository,
    private val sections: Set<VaultSection>
) {
    private val sp = context.getSharedPreferences("iptv_sync", Context.MODE_PRIVATE)
    /**
     * With SupervisorJob, a failing launched job does not cancel the change collector or the
     * polling loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mutex = Mutex()

    private val _state = MutableStateFlow<SyncState>(SyncState.Unknown)
    val state: StateFlow<SyncState> = _state.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    private var loop: Job? = null
    private var lastPull = 0L

    /** Changes to playlists, private marks or extra sections schedule a debounced sync. */
    init {
        scope.launch {
            // Bursts of changes collapse into one sync, run 1.5 s after the last change.
            merge(ledger.changes, marks.privateChanges, *sections.map { it.changes }.toTypedArray())
                .debounce(1_500)
                .collect { syncNow() }
        }
    }

    private fun userId(): String? = auth.currentUserId

    private fun fail(e: Throwable) {
        SafeLog.w(TAG, "sync failed: ${e.javaClass.simpleName}")
        _message.value = "network"
        // A network failure keeps sync On, with the last successful time, while a key is still
        // stored. It never locks the device.
        _state.value = if (storedKey() != null) SyncState.On(sp.getLong(K_LAST, 0L)) else SyncState.Off
    }

    private fun engine(st: SyncStore, uid: String) =
        SyncEngine(st, uid) { local, winner, o ->
            sections.associate { it.name to it.merge(local[it.name], winner[it.name], o) }
        }

    private fun forgetKey() {
        sp.edit().remove(K_KEY).remove(K_UID).apply()
    }

    /** What this device currently believes is in the vault, shaped for the engine. */
    private suspend fun localDoc(): SyncDoc = SyncDoc(
        playlists = localPlaylists(repo.playlistDetails(), ledger.all()),
        extra = sections.mapNotNull { s -> s.local()?.let { s.name to it } }.toMap(),
        marks = marks.privateMarks()
    )

    private fun saveKey(uid: String, key: ByteArray) {
        _message.value = null
        sp.edit()
            .putString(K_UID, uid)
            .putString(K_KEY, vault.encrypt(Base64.getEncoder().encodeToString(key)))
            .apply()
    }

    private fun store(uid: String): SyncStore = SupabaseSyncStore(supabase, uid)

    internal fun storedKey(): ByteArray? {
        val uid = userId() ?: return null
        // The key belongs to one user id. After a different user signs in, this returns null and
        // the device reads as Locked or Off.
        if (sp.getString(K_UID, null) != uid) return null
        val stored = sp.getString(K_KEY, null) ?: return null
        return vault.decrypt(stored)?.let(Base64.getDecoder()::decode)
    }

    /** Re-wraps the synced copy under a new passphrase. Returns false on failure. */
    suspend fun changePassphrase(newPassphrase: CharArray): Boolean = withContext(Dispatchers.Default) {
        val uid = userId() ?: return@withContext false
        val currentKey = storedKey() ?: return@withContext false
        if (newPassphrase.size < MIN_PASSPHRASE) {
            _message.value = "weak"; return@withContext false
        }
        _state.value = SyncState.Busy
        try {
            val salt = SyncCrypto.newSalt()
            val newKey = SyncCrypto.deriveKey(newPassphrase, salt, KdfParams.DEFAULT)
            // The remote copy is re-wrapped first. If that throws, the old key stays stored and
            // still matches the server.
            engine(store(uid), uid).rekey(currentKey, newKey, salt, KdfParams.DEFAULT)
            saveKey(uid, newKey)
            SafeLog.i(TAG, "passphrase changed")
            _state.value = SyncState.On(System.currentTimeMillis())
            true
        } catch (e: Exception) {
            fail(e); false
        } finally {
            newPassphrase.fill('\u0000')
        }
    }

    fun clearMessage() {
        _message.value = null
    }

    /**
     * The "I forgot it" path: remove the synced copy so a new passphrase can start fresh.
     * Local playlists are untouched; only the synced copy is deleted.
     */
    suspend fun deleteServerCopy(): Boolean = withContext(Dispatchers.Default) {
        val uid = userId() ?: return@withContext false
        runCatching { store(uid).delete() }
            .onFailure { fail(it); return@withContext false }
        // The local key is dropped only after the server delete succeeds. A failed delete keeps
        // this device unlocked.
        forgetKey()
        SafeLog.i(TAG, "synced copy deleted")
        _state.value = SyncState.Off
        true
    }

    /** First device: create the encrypted copy. Returns false if one already exists. */
    suspend fun enable(passphrase: CharArray): Boolean = withContext(Dispatchers.Default) {
        val uid = userId() ?: return@withContext false
        if (passphrase.size < MIN_PASSPHRASE) {
            _message.value = "weak"; return@withContext false
        }
        _state.value = SyncState.Busy
        try {
            val client = store(uid)
            // An existing copy needs its own passphrase, so the device is sent to Locked instead
            // of being overwritten.
            if (client.get() != null) {
                // A synced copy already exists.
                _state.value = SyncState.Locked(); return@withContext false
            }
            val salt = SyncCrypto.newSalt()
            val params = KdfParams.DEFAULT
            val started = System.currentTimeMillis()
            val key = SyncCrypto.deriveKey(passphrase, salt, params)
            SafeLog.i(TAG, "key derived (${params.kdf}) in ${System.currentTimeMillis() - started} ms")
            val ok = engine(client, uid).create(key, salt, params, localDoc())
            if (!ok) {
                _state.value = SyncState.Locked(); return@withContext false
            }
            saveKey(uid, key)
            SafeLog.i(TAG, "sync turned on")
            syncNow()
            true
        } catch (e: Exception) {
            fail(e); false
        } finally {
            passphrase.fill('\u0000')
        }
    }

    /** The stored sync key for handoff, or null if this device isn't unlocked. */
    fun keyForHandoff(): ByteArray? = storedKey()

    fun isOn(): Boolean = _state.value is SyncState.On

    /** Call when IPTV opens; re-checks status on every open and starts hourly polling. */
    fun onIptvOpened() {
        scope.launch { refresh(pullAtMostEveryMs = 60_000) }
        // Each open refreshes, but only one polling loop is ever started.
        if (loop?.isActive == true) return
        loop = scope.launch {
            while (true) {
                // The first hourly pass runs an hour after the first open. The refresh above
                // covers the open itself.
                delay(3_600_000)
                refresh()
            }
        }
    }

    /** Re-reads the remote row and reconciles state; pulls at most every [pullAtMostEveryMs]. */
    suspend fun refresh(pullAtMostEveryMs: Long = 0) = withContext(Dispatchers.Default) {
        val uid = userId() ?: run { _state.value = SyncState.Unknown; return@withContext }
        // A failed status read leaves the state and message as they were.
        val row = runCatching { store(uid).get() }
            .onFailure { SafeLog.w(TAG, "status failed: ${it.javaClass.simpleName}"); return@withContext }
            .getOrNull()
        val key = storedKey()
        if (row == null) {
            // Remote row is gone: drop the key too.
            if (key != null) {
                forgetKey(); _state.value = SyncState.Off; return@withContext
            }
            _state.value = SyncState.Off; return@withContext
        }
        if (key == null) {
            _state.value = SyncState.Locked(); return@withContext
        }
        if (!SyncCrypto.checkKey(key, uid, row.keyCheck)) {
            // The stored key no longer matches the remote copy.
            forgetKey()
            // The true flag marks a stored key that was rejected, as opposed to a device that was
            // never unlocked.
            _state.value = SyncState.Locked(true)
            return@withContext
        }
        // The existing On timestamp is kept rather than reset from preferences.
        if (_state.value !is SyncState.On) {
            _state.value = SyncState.On(sp.getLong(K_LAST, 0L))
        }
        // lastPull starts at 0 after each process start, so the first refresh always pulls. With a
        // 60 s limit and a pull 30 s ago, no sync runs. With the default 0, every refresh syncs.
        if (System.currentTimeMillis() - lastPull >= pullAtMostEveryMs) syncNow()
    }

    /**
     * One merge round with the remote copy, serialized by [mutex]. A [WrongKeyException]
     * drops the key and locks sync.
     */
    suspend fun syncNow() = mutex.withLock {
        withContext(Dispatchers.Default) {
            val uid = userId() ?: return@withContext
            val key = storedKey() ?: return@withContext
            _state.value = SyncState.Busy
            try {
                val (merged, version) = engine(store(uid), uid).sync(key, localDoc())
                apply(merged)
                lastPull = System.currentTimeMillis()
                sp.edit().putLong(K_LAST, lastPull).putLong(K_VERSION, version).apply()
                _state.value = SyncState.On(lastPull)
            } catch (e: WrongKeyException) {
                // Our key is dead. Drop it; sync stays Locked until re-entry.
                forgetKey()
                _state.value = SyncState.Locked(true)
            } catch (e: CancellationException) {
                // The key stays stored, so the state goes back to the last good sync.
                _state.value = SyncState.On(sp.getLong(K_LAST, 0L))
                throw e
            } catch (e: IllegalStateException) {
                // "too_large" is reported as such rather than as a network failure.
                if (e.message == "too_large") {
                    _message.value = "too_large"
                    _state.value = SyncState.On(sp.getLong(K_LAST, 0L))
                } else {
                    // Any other state error: drop the key and turn sync off.
                    forgetKey(); _state.value = SyncState.Off
                }
            } catch (e: Exception) {
                fail(e)
            }
        }
    }

    /** Per-device opt out. Drops only the local key; the synced copy is untouched. */
    fun turnOffHere() {
        forgetKey()
        // The refresh that follows switches the state to Off if no synced copy exists. Otherwise
        // it stays Locked.
        _state.value = SyncState.Locked()
        scope.launch { refresh() }
    }

    /** Unlocks this device with the passphrase of the existing synced copy. */
    suspend fun unlock(passphrase: CharArray): Boolean = withContext(Dispatchers.Default) {
        val uid = userId() ?: return@withContext false
        _state.value = SyncState.Busy
        try {
            val row = store(uid).get() ?: run { _state.value = SyncState.Off; return@withContext false }
            val started = System.currentTimeMillis()
            // The salt and KDF parameters come from the row, so the key matches the one the
            // creating device derived.
            val key = SyncCrypto.deriveKey(passphrase, Base64.getDecoder().decode(row.salt), row.params)
            SafeLog.i(TAG, "key derived (${row.params.kdf}) in ${System.currentTimeMillis() - started} ms")
            if (SyncCrypto.checkKey(key, uid, row.keyCheck)) {
                saveKey(uid, key)
                syncNow()
                true
            } else {
                // A wrong passphrase gives Locked() without the flag that a revoked stored key
                // sets.
                _message.value = "wrong"
                _state.value = SyncState.Locked()
                false
            }
        } catch (e: Exception) {
            fail(e); false
        } finally {
            passphrase.fill('\u0000')
        }
    }

    /** Unlocks with a handed-off key, validated against the remote row. */
    suspend fun unlockWithKey(key: ByteArray): Boolean = withContext(Dispatchers.Default) {
        val uid = userId() ?: return@withContext false
        // Network errors here return false without changing the state or the message.
        val row = runCatching { store(uid).get() }.getOrNull() ?: return@withContext false
        if (!SyncCrypto.checkKey(key, uid, row.keyCheck)) return@withContext false
        saveKey(uid, key)
        syncNow()
        true
    }

    private suspend fun apply(doc: SyncDoc) {
        // This map is a snapshot taken before the loop. Removals and adds made during the loop are
        // not reflected in it.
        val localMap = repo.playlistDetails().associateBy { it.first.id }
        for (s in doc.playlists) {
            val local = localMap[s.id]
            if (s.deleted) {
                if (local != null) repo.remove(s.id, syncing = true)
                // The tombstone is recorded even when there is no local copy, so this device keeps
                // publishing the deletion.
                ledger.set(s.id, LedgerEntry(s.updatedAt, deleted = true))
                continue
            }
            val knownDeleted = ledger.all()[s.id]?.deleted == true
            // A local tombstone wins unless the remote entry is strictly newer. With a tombstone
            // at 200, a remote entry stamped 200 is skipped, and one stamped 201 brings the
            // playlist back.
            if (knownDeleted && ledger.all()[s.id]!!.updatedAt >= s.updatedAt) continue
            // An entry without a secret leaves the local copy and the ledger untouched, because
            // this continue comes before the ledger write.
            val sec = s.secret ?: continue // no secret; keep our copy
            if (local == null) {
                val input = when (sec.kind) {
                    "xtream" -> {
                        val server = sec.server; val user = sec.username; val pass = sec.password
                        if (server == null || user == null || pass == null) continue // incomplete; skip
                        PlaylistInput.Xtream(
                            s.name, server, user, pass, sec.epgUrl, sec.userAgent, sec.extraEpgUrls
                        )
                    }
                    else -> {
                        val url = sec.m3uUrl ?: continue // incomplete; skip
                        PlaylistInput.M3u(s.name, url, sec.epgUrl, sec.userAgent, sec.extraEpgUrls)
                    }
                }
                // The add runs in this repository's own scope, so apply returns without waiting
                // for it. The ledger entry below is still written straight away.
                scope.launch { repo.add(input, syncing = true) }
            } else {
                if (local.first.name != s.name) {
                    repo.rename(s.id, s.name, syncing = true)
                }
                if (local.second != sec) scope.launch { repo.replaceSecretFromSync(s.id, sec) }
            }
            ledger.set(s.id, LedgerEntry(s.updatedAt))
        }
        marks.applyPrivateMarks(doc.marks)
        for (s in sections) {
            // Sections absent from the merged doc are left alone.
            val section = doc.extra[s.name] ?: continue
            // A section is applied only when it has local data.
            if (s.local() != null) {
                // A failing section must not stop the rest of the merge.
                runCatching { s.apply(section) }
                    .onFailure {
                        SafeLog.w(TAG, "section ${s.name} not applied: ${it.javaClass.simpleName}")
                    }
            }
        }
    }

    companion object {
        const val TAG = "IptvSync"
        private const val K_UID = "uid"
        private const val K_KEY = "key" // stored encrypted by the vault
        private const val K_LAST = "last"
        private const val K_VERSION = "version"
        const val MIN_PASSPHRASE = 10

        /** Rates passphrase strength from 0 (too short) to 3. */
        fun strength(p: CharSequence): Int {
            // This length check matches MIN_PASSPHRASE. "abcdefghij" scores 1, any 14 characters
            // score 2, and 16 characters using 3 classes score 3.
            if (p.length < 10) return 0
            val classes = listOf(p.any { it.isLowerCase() }, p.any { it.isUpperCase() },
                p.any { it.isDigit() }, p.any { !it.isLetterOrDigit() }).count { it }
            return when {
                p.length >= 16 && classes >= 3 -> 3
                p.length >= 14 || classes >= 3 -> 2
                else -> 1
            }
        }

        /** What this device publishes: the ledger's tombstones plus visible playlists. */
        internal fun localPlaylists(
            details: List<Pair<PlaylistEntity, PlaylistSecret?>>,
            led: Map<String, LedgerEntry>
        ): List<SyncedPlaylist> {
            // Playlists without a secret are not published at all.
            val visible = details.mapNotNull { (e, sec) ->
                val s = sec ?: return@mapNotNull null
                // A tombstone outranks whatever the local vault still claims.
                if (led[e.id]?.deleted == true) return@mapNotNull null
                // A playlist with no ledger entry is stamped with its addedAt time.
                SyncedPlaylist(e.id, e.name, s, led[e.id]?.updatedAt ?: e.addedAt)
            }
            val shown = visible.map { it.id }.toSet()
            // Deleted ids are already excluded from visible, so every deleted ledger entry becomes
            // a tombstone. No id appears twice in the result.
            val tombstones = led.filter { it.value.deleted && it.key !in shown }
                .map { (id, entry) -> SyncedPlaylist(id, updatedAt = entry.updatedAt, deleted = true) }
            return tombstones + visible
        }
    }
}
