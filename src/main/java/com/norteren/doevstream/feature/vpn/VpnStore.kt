/*
 * Keeps VPN profiles and the global VPN toggles in one private SharedPreferences file and mirrors
 * each in a StateFlow. Profiles are stored as one JSON list passed through IptvVault. Each profile
 * mutation reads the full stored list, tombstones included, rewrites it whole, and republishes
 * only the live rows. Settings changes go through update, which persists every field before
 * publishing. Local profile edits and turning sync on emit on changes, while replaceFromSync stays
 * silent.
 */
package com.norteren.doevstream.feature.vpn

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.norteren.doevstream.feature.iptv.data.IptvVault

import java.util.UUID

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** Encrypted .conf vault + settings store for the VPN profiles. One shared
 *  instance per process, so all observers see the same state. */
class VpnStore private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("vpn_store", Context.MODE_PRIVATE)
    private val vault = IptvVault(context)
    private val ser = ListSerializer(VpnProfile.serializer())
    private val json = VpnSectionMerge.json

    /**
     * Returns the stored list with tombstones; a missing key or a payload that fails JSON decoding
     * reads as an empty list.
     */
    private fun readAll(): List<VpnProfile> =
        prefs
            .getString("profiles", null)
            ?.let(vault::decrypt)
            ?.let { runCatching { json.decodeFromString(ser, it) }.getOrDefault(emptyList()) }
            ?: emptyList()

    // Deleted profiles stay stored as tombstones; the flow exposes live rows
    // only and every mutation re-writes the whole vault.
    private val _profiles = MutableStateFlow(readAll().filter { !it.deleted })
    val profiles: StateFlow<List<VpnProfile>> = _profiles.asStateFlow()

    /**
     * Unknown or missing mode names make valueOf throw, so the mode falls back to APP_ONLY; a
     * stored "" gives APP_ONLY. The kill switch defaults on and the other toggles default off.
     */
    private fun readSettings(): VpnSettings =
        VpnSettings(
            activeId = prefs.getString("active", null),
            mode = runCatching { VpnMode.valueOf(prefs.getString("mode", null) ?: "") }.getOrDefault(VpnMode.APP_ONLY),
            killSwitch = prefs.getBoolean("kill_switch", true),
            autoConnect = prefs.getBoolean("auto_connect", false),
            enabled = prefs.getBoolean("enabled", false),
            sync = prefs.getBoolean("sync", false),
        )

    private val _settings = MutableStateFlow(readSettings())
    val settings: StateFlow<VpnSettings> = _settings.asStateFlow()

    /**
     * Writes all six fields, not just the changed one, then publishes, so a later readSettings
     * returns exactly the value the flow holds.
     */
    private fun update(f: VpnSettings.() -> VpnSettings) {
        val next = _settings.value.f()
        prefs.edit {
            putString("active", next.activeId)
            putString("mode", next.mode.name)
            putBoolean("kill_switch", next.killSwitch)
            putBoolean("auto_connect", next.autoConnect)
            putBoolean("enabled", next.enabled)
            putBoolean("sync", next.sync)
        }
        _settings.value = next
    }

    /**
     * Tombstones are persisted so deletions stay on record, but the flow only ever sees rows where
     * deleted is false.
     */
    private fun writeAll(list: List<VpnProfile>) {
        prefs.edit { putString("profiles", vault.encrypt(json.encodeToString(ser, list))) }
        _profiles.value = list.filter { !it.deleted }
    }

    /**
     * Reads storage rather than the flow, so the result includes the tombstoned rows that profiles
     * hides.
     */
    @Synchronized
    fun all(): List<VpnProfile> = readAll()

    /**
     * Searches live rows only, so a null id or the id of a deleted profile gives null.
     */
    fun profile(id: String?): VpnProfile? = id?.let { i -> _profiles.value.firstOrNull { it.id == i } }

    /** Emitted when a local action changed the collection (not for
     *  replaceFromSync). */
    private val _changes = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    /**
     * With no replay, emissions made while nothing collects are dropped; the buffer of 8 lets
     * tryEmit succeed without suspending.
     */
    val changes: SharedFlow<Unit> = _changes

    @Synchronized
    fun add(
        name: String,
        conf: String,
        now: Long = System.currentTimeMillis(),
    ): VpnProfile {
        // The name is trimmed, a blank one becomes "VPN", then it is capped at 60 chars; "  "
        // gives "VPN".
        val profile =
            VpnProfile(
                id = UUID.randomUUID().toString(),
                name = name.trim().ifEmpty { "VPN" }.take(60),
                conf = conf.trim(),
                updatedAt = now,
            )
        // Appends to the stored list, not the live list, so existing tombstones survive the
        // rewrite.
        writeAll(readAll() + profile)
        // Selects the new profile when nothing is active or the active id no longer resolves to a
        // live profile.
        if (_settings.value.activeId == null || profile(_settings.value.activeId) == null) setActive(profile.id)
        _changes.tryEmit(Unit)
        return profile
    }

    /** Rename bumps the stamp; deleted profiles are left untouched. */
    @Synchronized
    fun rename(
        id: String,
        name: String,
        now: Long = System.currentTimeMillis(),
    ) {
        val n = name.trim().take(60)
        // A name that is blank after trimming is ignored: nothing is written and no change is
        // emitted.
        if (n.isEmpty()) return
        val list =
            readAll().map {
                // A deleted id keeps its stamp, so renaming it changes no row, yet the list is
                // still rewritten and a change emitted.
                if (it.id == id && !it.deleted) it.copy(name = n, updatedAt = now) else it
            }
        writeAll(list)
        _changes.tryEmit(Unit)
    }

    /** Soft-delete: tombstone with an empty payload + fresh stamp. */
    @Synchronized
    fun remove(
        id: String,
        now: Long = System.currentTimeMillis(),
    ) {
        val list =
            readAll().map {
                if (it.id == id) {
                    // Clears the name and config but keeps the row with a fresh stamp. An unknown
                    // id changes nothing but still rewrites and emits.
                    it.copy(name = "", conf = "", updatedAt = now, deleted = true)
                } else {
                    it
                }
            }
        writeAll(list)
        // When the removed profile was active, falls back to the first live profile, or to null if
        // none remain.
        if (_settings.value.activeId == id) setActive(_profiles.value.firstOrNull()?.id)
        _changes.tryEmit(Unit)
    }

    /** Replace the collection with the merged one from sync. The active
     *  selection either still resolves or snaps to the first live one. */
    @Synchronized
    fun replaceFromSync(merged: List<VpnProfile>) {
        // Emits nothing on changes, so applying a sync result does not itself count as a local
        // change.
        writeAll(merged)
        // Also covers a null active id, since profile(null) is null and the first live row gets
        // picked.
        if (profile(_settings.value.activeId) == null) setActive(_profiles.value.firstOrNull()?.id)
    }

    /**
     * These setters persist through update and emit nothing on changes.
     */
    fun setActive(id: String?) = update { copy(activeId = id) }

    fun setMode(m: VpnMode) = update { copy(mode = m) }

    fun setKillSwitch(on: Boolean) = update { copy(killSwitch = on) }

    fun setAutoConnect(on: Boolean) = update { copy(autoConnect = on) }

    fun setEnabled(on: Boolean) = update { copy(enabled = on) }

    /** Turning sync ON counts as a local change. */
    fun setSync(on: Boolean) {
        update { copy(sync = on) }
        // Only switching sync on emits; switching it off emits nothing.
        if (on) _changes.tryEmit(Unit)
    }

    companion object {
        /**
         * Volatile so the unlocked first read in get sees a fully constructed instance.
         */
        @Volatile private var instance: VpnStore? = null

        fun get(context: Context): VpnStore =
            instance ?: synchronized(this) {
                // Rechecks under the lock so concurrent first callers build only one store, bound
                // to the application context.
                instance ?: VpnStore(context.applicationContext).also { instance = it }
            }
    }
}
