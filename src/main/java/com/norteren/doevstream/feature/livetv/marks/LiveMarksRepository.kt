/*
 * Keeps per-profile lists of favorite and recently watched live channels in SharedPreferences,
 * exposes the active profile's lists as state flows, and mirrors the non-private entries to a
 * Supabase table. The init collector follows the active profile, loads its local lists under the
 * mutex and starts sync(), which pulls server rows, merges them with local state and pushes back
 * what the server lacks. Local edits write storage first and then call remoteUpsert or
 * remoteDelete. Favorite edits also leave a pending add/del marker, so a failed remote write is
 * retried by the next sync. Keys with the iptv: prefix are never uploaded: they are pulled off the
 * server once per user and can be exported and re-imported through privateMarks and
 * applyPrivateMarks.
 */
package com.norteren.doevstream.feature.livetv.marks

import android.content.Context
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.feature.livetv.LiveChannel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import java.time.OffsetDateTime
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class LiveMarksRepository(
    context: Context,
    private val prefs: AppPreferences,
    private val supabase: SupabaseClient,
    private val auth: AuthRepository,
) {

    /**
     * Storage keys are built as "<marker>:<id>", for example "fav:<profile>", "rec:<profile>",
     * "pdel:<profile>", "pending:<profile>", "synced:<profile>" and "private_moved:<user>".
     * KIND_FAV and KIND_REC are the values of the server's kind column.
     */
    companion object {
        private const val TAG = "LiveMarks"
        private const val TABLE = "live_channel_marks"
        private const val KIND_FAV = "favorite"
        private const val KIND_REC = "recent"
        private const val SYNCED = "synced"
        private const val MOVED = "private_moved"
        private const val REMOVED = "pdel"
        /**
         * Per-profile minimum gap between two server pulls in sync().
         */
        private const val MIN_PULL_GAP_MS = 60_000L

        // Las marcas de los canales con este prefijo (IPTV del usuario) nunca
        // salen del telefono: no se suben al servidor y se podan del que hubiera.
        const val PRIVATE_PREFIX = "iptv:"

        /**
         * For example, "iptv:42" is private, while "yt:42" and "IPTV:42" are not, because the
         * check is case-sensitive.
         */
        fun isPrivate(key: String) = key.startsWith(PRIVATE_PREFIX)

        /**
         * The cap applies to each namespace separately, not to the whole list (see trimRecents).
         */
        const val MAX_RECENTS = 20

        private const val FAV = "fav"
        private const val REC = "rec"
        private const val PENDING = "pending"
        private const val PENDING_ADD = "add"
        private const val PENDING_DEL = "del"
    }

    /**
     * Every mark list, tombstone map, pending queue and flag lives in this one preferences file,
     * so localProfiles can find profiles by scanning its keys.
     */
    private val store = context.getSharedPreferences("live_channel_marks", Context.MODE_PRIVATE)
    /**
     * Guards every read-modify-write of the store together with the _favorites/_recents updates,
     * so concurrent launches do not lose each other's edits.
     */
    internal val mutex = Mutex()
    /**
     * Serializes remote favorite writes. It is always taken before mutex, never while holding it.
     */
    private val favWrites = Mutex()
    private val json = Json {
        ignoreUnknownKeys = true
    }
    private val listSer = ListSerializer(ChannelMark.serializer())
    private val removedSer = MapSerializer(String.serializer(), Long.serializer())
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Avisa cuando cambian las marcas privadas guardadas en este telefono.
    private val _privateChanges = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 8)
    val privateChanges: SharedFlow<Unit> = _privateChanges

    @Volatile
    internal var profileId: String? = null

    internal val _favorites = MutableStateFlow<List<ChannelMark>>(emptyList())
    val favorites: StateFlow<List<ChannelMark>> = _favorites.asStateFlow()
    internal val _recents = MutableStateFlow<List<ChannelMark>>(emptyList())
    val recents: StateFlow<List<ChannelMark>> = _recents.asStateFlow()

    /**
     * Time of the last pull started per profile, used to throttle sync().
     */
    private val pulledAt = ConcurrentHashMap<String, Long>()

    @Volatile
    private var remoteAvailable = true

    init {
        // Sigue al perfil activo: carga sus marcas locales y luego sincroniza.
        scope.launch {
            // distinctUntilChanged skips a reload when the same profile id is emitted again.
            prefs.activeProfileId.distinctUntilChanged().collect { value ->
                profileId = value
                mutex.withLock {
                    _favorites.value = read(value, FAV)
                    _recents.value = read(value, REC)
                }
                // Launched separately so the network work in sync() does not block the next
                // profile change from being collected.
                scope.launch { sync() }
            }
        }
    }

    // Marcas privadas de cada perfil guardado en este telefono.
    suspend fun privateMarks(): Map<String, PrivateMarks> = mutex.withLock {
        // Profiles with no private favorites, tombstones or private recents are left out of the
        // result.
        localProfiles()
            .map { pid ->
                pid to PrivateMarks(
                    favorites = read(pid, FAV).filter { isPrivate(it.key) },
                    removed = readRemoved(pid),
                    recents = read(pid, REC).filter { isPrivate(it.key) },
                )
            }
            .filter { (_, m) -> m.favorites.isNotEmpty() || m.removed.isNotEmpty() || m.recents.isNotEmpty() }
            .toMap()
    }

    /** True if the channel is currently marked as favorite. */
    fun isFavorite(key: String): Boolean = _favorites.value.any { it.key == key }

    /** Records a channel as just-watched; trimmed to 20 per namespace, public ones mirrored remotely. */
    fun recordWatched(channel: LiveChannel) = scope.launch {
        // When no profile has been received yet, this suspends until the preference flow emits; a
        // null profile drops the event.
        val pid = currentProfile() ?: return@launch
        val mark = ChannelMark(channel.key, channel.name, channel.logo, System.currentTimeMillis())
        val evicted = mutex.withLock {
            val updated = read(pid, REC)
            val withoutThis = updated.filter { it.key != channel.key }
            // The new mark goes first and its older copy is removed, so a re-watched channel moves
            // to the top instead of appearing twice.
            val trimmed = trimRecents(listOf(mark) + withoutThis)
            // Only the active profile's flow is updated, because pid may be an older profile if
            // the user switched while this was running.
            if (profileId == null || pid == profileId) _recents.value = trimmed
            write(pid, REC, trimmed)
            (listOf(mark) + withoutThis).filter { m -> trimmed.none { it.key == m.key } }.map { it.key }
        }

        // Lo privado no se sube.
        if (isPrivate(channel.key)) {
            _privateChanges.tryEmit(Unit)
            return@launch
        }
        // Se sube la marca nueva y se borran del servidor las que salieron del tope.
        remoteUpsert(pid, KIND_REC, listOf(mark))
        // Deletes the dropped rows so the server does not bring them back on the next merge in
        // sync().
        if (evicted.isNotEmpty()) remoteDelete(pid, KIND_REC, evicted)
    }

    /** Adds or removes the channel from favorites; public ones are mirrored remotely. */
    fun toggleFavorite(channel: LiveChannel) = scope.launch {
        val pid = currentProfile() ?: return@launch
        val now = System.currentTimeMillis()
        // The local change and its pending marker are written under one lock, so sync never sees
        // one without the other.
        mutex.withLock {
            val favs = read(pid, FAV)
            val removing = favs.any { it.key == channel.key }
            val updated = if (removing) {
                favs.filter { it.key != channel.key }
            } else {
                favs + ChannelMark(channel.key, channel.name, channel.logo, now)
            }
            if (profileId == null || pid == profileId) _favorites.value = updated
            write(pid, FAV, updated)

            // Lo privado vive solo en este telefono: se registra cuando se quito
            // y no se encola para subir.
            if (isPrivate(channel.key)) {
                val rm = readRemoved(pid).toMutableMap()
                // Tombstone time: movePrivateRowsOffServer only brings back a server row of this
                // key if that row is newer than the removal.
                if (removing) rm[channel.key] = now else rm.remove(channel.key)
                writeRemoved(pid, rm)
            } else {
                // Queues "add" or "del" so that sync() still reflects this change if the remote
                // call below fails.
                setPending(pid, channel.key, if (removing) PENDING_DEL else PENDING_ADD)
            }
        }

        if (isPrivate(channel.key)) {
            _privateChanges.tryEmit(Unit)
            return@launch
        }

        // Las escrituras remotas de favoritos van una a una, en orden, y cada una
        // manda el estado local del momento.
        favWrites.withLock {
            // Reads the current local state instead of the action that launched this call. With
            // rapid toggles, each queued write sends the latest state, so the server ends up
            // matching the last toggle.
            val pMark = mutex.withLock { read(pid, FAV).firstOrNull { it.key == channel.key } }
            val localIsAdd = pMark != null
            val wrote = if (localIsAdd) remoteUpsert(pid, KIND_FAV, listOf(pMark!!)) else remoteDelete(pid, KIND_FAV, listOf(channel.key))
            if (!wrote) return@launch // la cola lo reintenta en el siguiente sync
            mutex.withLock {
                // The marker is cleared only if it still matches what was just sent. A toggle made
                // in the meantime leaves its own marker for a later write or sync.
                if (pending(pid)[channel.key] == if (localIsAdd) PENDING_ADD else PENDING_DEL) {
                    setPending(pid, channel.key, null)
                }
            }
        }
    }

    /** Reconciles local marks with the active profile's server rows (union of both). */
    suspend fun sync() {
        val pid = currentProfile() ?: return
        // Signed-out users and a disabled server skip the sync entirely.
        if (!remoteAvailable || auth.getCurrentUserId() == null) return
        val now = System.currentTimeMillis()
        val last = pulledAt[pid]
        if (last != null && now - last < MIN_PULL_GAP_MS) return
        // Stamped before the network call, so a concurrent sync for the same profile returns
        // early. It is removed again on failure so the next call can retry at once.
        pulledAt[pid] = now
        movePrivateRowsOffServer()

        // Si falla, el siguiente sync lo reintenta. Las filas privadas que traiga
        // el servidor se ignoran.
        val rows = try {
            supabase.from(TABLE).select { filter { eq("profile_id", pid) } }
                .decodeList<MarkRow>()
                .filter { !isPrivate(it.channelKey) }
        } catch (t: Throwable) {
            handleRemoteError(t)
            pulledAt.remove(pid)
            return
        }

        val favUploads = mutableListOf<ChannelMark>()
        val favRemoves = mutableListOf<String>()

        val recUploads = mutex.withLock {
            // Returns from sync() if the active profile changed during the fetch, so another
            // profile's rows are never written into the current lists.
            if (profileId != pid) return

            // Sorted oldest first, matching the local order, where toggleFavorite appends new
            // favorites at the end.
            val remoteFavsSorted = rows.filter { it.kind == KIND_FAV }
                .map { it.toMark() }.sortedBy { it.at }
            val remoteRecs = rows.filter { it.kind == KIND_REC }.map { it.toMark() }

            // Lo privado no entra a la nube: solo lo local del telefono participa.
            val localPrivateFavs = _favorites.value.filter { isPrivate(it.key) }
            val localPublicFavs = _favorites.value.filter { !isPrivate(it.key) }

            val qualified = pending(pid).filterKeys { !isPrivate(it) }

            // After the first sync, the server decides which public favorites exist, except where
            // the pending queue says otherwise. Example: local {A,B}, server {A,C}, pending
            // {B:add, C:del} gives {A,B} and uploads B and deletes C. Without the queue it would
            // give {A,C}.
            val syncedFavs = if (store.getBoolean("$SYNCED:$pid", false)) {
                val pushChecked = localPublicFavs.filter { qualified[it.key] == PENDING_ADD && remoteFavsSorted.none { r -> r.key == it.key } }
                favUploads.addAll(pushChecked)
                favRemoves.addAll(qualified.filterValues { it == "del" }.keys)
                remoteFavsSorted.filter { qualified[it.key] != PENDING_DEL } + pushChecked
            } else {
                // On the first sync for this profile, nothing is lost: local public favorites
                // missing on the server are kept and uploaded.
                val pushedExisting = localPublicFavs.filter { local -> remoteFavsSorted.none { it.key == local.key } }
                favUploads.addAll(pushedExisting)
                remoteFavsSorted + pushedExisting
            }
            // Private favorites are appended after the public ones. distinctBy keeps the first
            // copy of each key.
            val mergedFavs = (syncedFavs + localPrivateFavs).distinctBy { it.key }

            // Sorting newest first before distinctBy keeps the newest copy of each channel from
            // either side.
            val mergedRecs = (remoteRecs + _recents.value).sortedByDescending { it.at }
                .distinctBy { it.key }
            val cappedRecs = trimRecents(mergedRecs)
            // Only the kept public recents the server lacks are uploaded.
            val recUp = cappedRecs.filter { !isPrivate(it.key) && remoteRecs.none { r -> r.key == it.key } }

            _favorites.value = mergedFavs
            _recents.value = cappedRecs
            write(pid, FAV, mergedFavs)
            write(pid, REC, cappedRecs)
            store.edit().putBoolean("$SYNCED:$pid", true).apply()
            recUp
        }

        // Se limpia de la cola solo lo que el servidor guardo.
        if (favUploads.isNotEmpty() && remoteUpsert(pid, KIND_FAV, favUploads)) {
            mutex.withLock { favUploads.forEach { setPending(pid, it.key, null) } }
        }
        if (favRemoves.isNotEmpty() && remoteDelete(pid, KIND_FAV, favRemoves)) {
            mutex.withLock { favRemoves.forEach { setPending(pid, it, null) } }
        }

        // Top de recientes que el servidor no trae; va aparte, sin tocar la cola.
        if (recUploads.isNotEmpty()) remoteUpsert(pid, KIND_REC, recUploads)
    }

    // Perfil activo: el ultimo recibido o, si aun no llego, el primero del flujo.
    private suspend fun currentProfile(): String? =
        profileId ?: prefs.activeProfileId.first()

    /**
     * A missing or unparsable updatedAt becomes 0, which sorts the mark as the oldest.
     */
    private fun MarkRow.toMark() = ChannelMark(
        key = channelKey,
        name = name,
        logo = logo,
        at = updatedAt?.let { runCatching { OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrDefault(0L) }
            ?: 0L,
    )

    // Si la tabla no existe se deja de usar el servidor; lo demas solo se registra.
    private fun handleRemoteError(t: Throwable) {
        val msg = t.message ?: ""
        // Any of these markers in the message turns the server off. Other errors are only logged,
        // and callers treat them as a failed write.
        if (msg.contains("PGRST205") || msg.contains("42P01") || msg.contains("does not exist") ||
            msg.contains("Could not find the table") || msg.contains("404")
        ) {
            remoteAvailable = false
            SafeLog.i(TAG, "$TABLE table not available: Favorites/Recents stay on this device")
            return
        }
        SafeLog.w(TAG, "$TABLE call failed: ${t.javaClass.simpleName}")
    }

    private suspend fun remoteDelete(profile: String, kind: String, keys: List<String>): Boolean {
        // Las claves privadas nunca se mandan al servidor.
        val safe = keys.filter { !isPrivate(it) }
        // Returns false when there is nothing left to send, so callers keep their pending markers.
        if (!remoteAvailable || auth.getCurrentUserId() == null || safe.isEmpty()) return false
        return try {
            supabase.from(TABLE).delete {
                filter {
                    eq("profile_id", profile)
                    eq("kind", kind)
                    isIn("channel_key", safe)
                }
            }
            true
        } catch (t: Throwable) {
            handleRemoteError(t)
            false
        }
    }

    private suspend fun remoteUpsert(profile: String, kind: String, marks: List<ChannelMark>): Boolean {
        // Filtro final: no subir NUNCA canales privados de la lista del usuario.
        val safe = marks.filter { !isPrivate(it.key) }
        if (!remoteAvailable || auth.getCurrentUserId() == null || safe.isEmpty()) return false
        return try {
            val rows = safe.map { mark ->
                MarkRow(
                    profileId = profile,
                    kind = kind,
                    channelKey = mark.key,
                    name = mark.name.take(200),
                    logo = mark.logo?.takeIf { it.startsWith("https://") && it.length <= 2000 },
                )
            }
            supabase.from(TABLE).upsert(rows) {
                // The conflict target makes a repeated mark update its existing row instead of
                // adding a duplicate.
                onConflict = "profile_id,kind,channel_key"
            }
            true
        } catch (t: Throwable) {
            handleRemoteError(t)
            false
        }
    }

    // Reemplaza las marcas privadas de cada perfil por las recibidas y conserva
    // las publicas locales.
    suspend fun applyPrivateMarks(all: Map<String, PrivateMarks>) = mutex.withLock {
        // Applies the input of privateMarks(): public marks already on this device are kept, and
        // private ones from the input replace the local private ones. Private recents are merged
        // by time and capped. Profiles that are not in the map are left unchanged.
        for ((pid, marks) in all) {
            val favs = (read(pid, FAV).filter { !isPrivate(it.key) } + marks.favorites.filter { isPrivate(it.key) }).distinctBy { it.key }
            val recs = (read(pid, REC).filter { !isPrivate(it.key) } + marks.recents.filter { isPrivate(it.key) }).sortedByDescending { it.at }.distinctBy { it.key }
            val cappedRecs = trimRecents(recs)
            write(pid, FAV, favs)
            write(pid, REC, cappedRecs)

            // The tombstone map is replaced, not merged, and keeps only private keys.
            val removed = marks.removed.filterKeys { isPrivate(it) }
            writeRemoved(pid, removed)

            if (pid == profileId) {
                _favorites.value = favs
                _recents.value = cappedRecs
            }
        }
    }

    // Baja al telefono las filas privadas que hubiera en el servidor y las borra
    // de alli; se hace una vez por usuario.
    private suspend fun movePrivateRowsOffServer() {
        val uid = auth.getCurrentUserId() ?: return
        // The per-user flag makes this run only until one pass completes.
        if (!remoteAvailable || store.getBoolean("$MOVED:$uid", false)) return

        val rows = try {
            supabase.from(TABLE).select {
                filter {
                    eq("user_id", uid)
                    // The query matches rows of every profile of this user whose key starts with
                    // the private prefix.
                    like("channel_key", "$PRIVATE_PREFIX%")
                }
            }.decodeList<MarkRow>()
        } catch (t: Throwable) {
            handleRemoteError(t)
            return
        }

        if (rows.isNotEmpty()) {
            mutex.withLock {
                for ((pid, group) in rows.groupBy { it.profileId }) {
                    val removed = readRemoved(pid)
                    val current = read(pid, FAV)
                    val serverFavs = group.filter { it.kind == KIND_FAV }.map { it.toMark() }
                        .filter { s -> current.none { c -> c.key == s.key } && (removed[s.key] ?: Long.MIN_VALUE) < s.at }

                    val favs = (current + serverFavs).distinctBy { it.key }
                    val recs = (read(pid, REC) + group.filter { it.kind == KIND_REC }.map { it.toMark() })
                        .sortedByDescending { it.at }.distinctBy { it.key }
                    val cappedRecs = trimRecents(recs)

                    write(pid, FAV, favs)
                    write(pid, REC, cappedRecs)
                    if (pid == profileId) {
                        _favorites.value = favs
                        _recents.value = cappedRecs
                    }
                }
            }

            val removed = try {
                supabase.from(TABLE).delete {
                    filter {
                        eq("user_id", uid)
                        like("channel_key", "$PRIVATE_PREFIX%")
                    }
                }
                true
            } catch (t: Throwable) {
                handleRemoteError(t)
                false
            }
            // If the delete fails, the flag is not set, so the whole move runs again on the next
            // sync; the local merge is idempotent because of distinctBy.
            if (!removed) return
            _privateChanges.tryEmit(Unit)
        }
        store.edit().putBoolean("$MOVED:$uid", true).apply()
        SafeLog.i(TAG, "private marks moved off the server (${rows.size})")
    }

    private fun localProfiles(): Set<String> =
        store.all.keys
            .mapNotNull { k -> listOf(FAV, REC, REMOVED).firstOrNull { k.startsWith("$it:") }?.let { k.substringAfter(':', k) } }
            .toSet()

    /**
     * Expects newest-first input and keeps at most MAX_RECENTS per namespace. Example: 25 "yt:"
     * marks and 3 "iptv:" marks keep the 20 newest "yt:" marks and all 3 "iptv:" marks.
     */
    private fun trimRecents(newestFirst: List<ChannelMark>): List<ChannelMark> {
        val used = HashMap<String, Int>()
        return newestFirst.filter { mark ->
            val ns = namespace(mark.key)
            val n = used[ns] ?: 0
            if (n < MAX_RECENTS) { used[ns] = n + 1; true } else false
        }
    }

    // "yt:", "app:" y "addon:" comparten el mismo tope de recientes.
    private fun namespace(key: String): String =
        when (val ns = key.substringBefore(':')) {
            "yt", "app", "addon" -> "free"
            else -> key.substringBefore(':')
        }

    private fun pending(profile: String): Map<String, String> =
        store.getStringSet("$PENDING:$profile", emptySet()).orEmpty()
            .mapNotNull { entry ->
                val idx = entry.indexOf('|')
                // Entries are stored as "action|key" and split at the first '|'. Entries with no
                // '|', or with one at index 0, are skipped.
                if (idx > 0) entry.substring(idx + 1) to entry.substring(0, idx) else null
            }
            .toMap()

    internal fun read(profile: String?, marker: String): List<ChannelMark> {
        if (profile == null) return emptyList()
        val raw = store.getString("$marker:$profile", null) ?: return emptyList()
        // Corrupt JSON reads as an empty list, and the next write for the same key replaces it.
        return runCatching { json.decodeFromString(listSer, raw) }.getOrDefault(emptyList())
    }

    private fun readRemoved(profile: String): Map<String, Long> {
        val raw = store.getString("$REMOVED:$profile", null) ?: return emptyMap()
        return runCatching { json.decodeFromString(removedSer, raw) }.getOrDefault(emptyMap())
    }

    private fun setPending(profile: String, key: String, action: String?) {
        val map = pending(profile).toMutableMap()
        if (action == null) map.remove(key) else map[key] = action
        // Rewrites the whole set, so the caller must hold mutex to avoid losing a concurrent
        // change.
        store.edit().putStringSet("$PENDING:$profile", map.map { "${it.value}|${it.key}" }.toSet()).apply()
    }

    private fun write(profile: String, marker: String, marks: List<ChannelMark>) {
        store.edit().putString("$marker:$profile", json.encodeToString(listSer, marks)).apply()
    }

    private fun writeRemoved(profile: String, removed: Map<String, Long>) {
        store.edit().putString("$REMOVED:$profile", json.encodeToString(removedSer, removed)).apply()
    }

}
