package com.norteren.doevstream.feature.iptv.sync

import android.content.Context
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Local updated/deleted ledger: `Map<entity_id, LedgerEntry>` stored as JSON in its own
 * SharedPreferences file.
 */
class SyncLedger(context: Context) {
    /**
     * A separate private file keeps the ledger apart from other preferences.
     */
    private val sp = context.getSharedPreferences("iptv_sync_ledger", Context.MODE_PRIVATE)
    private val json = Json {
        ignoreUnknownKeys = true
    }
    private val ser: KSerializer<Map<String, LedgerEntry>> = MapSerializer(String.serializer(), LedgerEntry.serializer())

    /** Reactive trigger signal for Sync changes. */
    private val _changes = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    val changes: SharedFlow<Unit> = _changes

    @Synchronized
    fun all(): Map<String, LedgerEntry> = sp.getString(KEY, null)?.let { decode(it) } ?: emptyMap()

    /** Adds or replaces the entry for [id], keeping all other entries. */
    @Synchronized
    fun set(id: String, entry: LedgerEntry) {
        // The read and write share the monitor with all(), and the lock is reentrant. apply()
        // persists asynchronously.
        sp.edit().putString(KEY, encode(all() + (id to entry))).apply()
    }

    /** Stamp `now()` for [id] at the moment of the local mutation ([deleted] for tombstones). */
    fun touch(id: String, deleted: Boolean = false) {
        set(id, LedgerEntry(System.currentTimeMillis(), deleted))
        // The signal is emitted after the write, so collectors calling all() see the new entry.
        _changes.tryEmit(Unit)
    }

    private fun encode(map: Map<String, LedgerEntry>): String = json.encodeToString(ser, map)
    private fun decode(raw: String): Map<String, LedgerEntry>? = runCatching { json.decodeFromString(ser, raw) }.getOrNull()

    companion object {
        private const val KEY = "ledger"
    }
}
