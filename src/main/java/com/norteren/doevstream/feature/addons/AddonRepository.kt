package com.norteren.doevstream.feature.addons

import com.norteren.doevstream.core.database.dao.AddonDao
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.network.ContentPolicy
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.supabase.RemoteUserAddon
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach

/**
 * CRUD over the local add-on DB. Profile-scoped.
 *
 * [userEdits] ticks after enable/disable and swap reorders, and when a
 * disabled built-in add-on is healed, so the change can be pushed.
 */
class AddonRepository(
    private val dao: AddonDao,
    private val service: StremioAddonService,
    private val gson: Gson,
    private val currentProfile: CurrentProfileProvider,
) {
    /**
     * Shared by both heal paths: once either has logged, neither logs again for this repository.
     */
    @Volatile
    private var builtInHealLogged = false

    suspend fun clearAll() {
        val profileId = currentProfile.currentId() ?: return
        dao.clearAll(profileId)
    }

    // Explicit variant: clears the given profile, not whatever
    // [currentProfile] says by the time the wipe runs.
    suspend fun clearAllForProfile(profileId: String) {
        dao.clearAll(profileId)
    }

    /**
     * Each emission may write to the DB through healBuiltIn, so collecting this list can change
     * rows. A null profile yields an empty list.
     */
    fun getAll(): Flow<List<AddonEntity>> =
        currentProfile.flow().flatMapLatest { id ->
            if (id == null) flowOf(emptyList())
            else dao.getAllAddons(id).onEach { healBuiltIn(id, it) }
        }

    /**
     * Unlike getAll, this does not heal disabled built-ins.
     */
    fun getEnabled(): Flow<List<AddonEntity>> =
        currentProfile.flow().flatMapLatest { id ->
            if (id == null) flowOf(emptyList()) else dao.getEnabledAddons(id)
        }

    suspend fun getById(id: String): AddonEntity? {
        val profileId = currentProfile.currentId() ?: return null
        return dao.getAddonById(profileId, id)
    }

    suspend fun remove(id: String) {
        val profileId = currentProfile.currentId() ?: return
        dao.deleteAddonById(profileId, id)
        // No user-edit tick is emitted here.
    }

    suspend fun setEnabled(id: String, enabled: Boolean) {
        val profileId = currentProfile.currentId() ?: return
        // A built-in add-on cannot be turned off locally. The tick is emitted
        // even when the row is already enabled.
        if (!enabled) {
            val addon = dao.getAddonById(profileId, id)
            if (addon != null && addon.isBuiltIn) return
        }
        dao.setEnabled(profileId, id, if (enabled) 1 else 0)
        // The tick is sent even when the row id does not exist.
        _userEdits.tryEmit(Unit)
    }

    suspend fun updateSortOrder(id: String, order: Int) {
        val profileId = currentProfile.currentId() ?: return
        dao.updateSortOrder(profileId, id, order)
    }

    suspend fun swapSortOrder(idA: String, idB: String) {
        val profileId = currentProfile.currentId() ?: return
        dao.swapSortOrder(profileId, idA, idB)
        _userEdits.tryEmit(Unit)
    }

    suspend fun install(manifestUrl: String): Result<AddonManifest> {
        return try {
            val profileId = currentProfile.currentId()
                ?: return Result.failure(IllegalStateException("No active profile"))
            // The normalized URL is used only for fetching; manifestUrl below keeps the caller's
            // input.
            val manifest = service.getManifest(normalizeManifestUrl(manifestUrl))
            val json = gson.toJson(manifest)
            val existing = dao.getAddonById(profileId, manifest.id)
            // A reinstall with nothing changed skips the write. The stored URL is the raw input,
            // so another spelling of the same address still rewrites the row.
            if (existing != null &&
                existing.manifestJson == json &&
                existing.manifestUrl == manifestUrl &&
                existing.name == manifest.name &&
                existing.description == manifest.description &&
                existing.logo == manifest.logo
            ) {
                return Result.success(manifest)
            }
            // A reinstall keeps the row's enabled state, order and install time; a new add-on
            // starts enabled.
            val isEnabled = existing?.isEnabled ?: 1
            val nextOrder = existing?.sortOrder
                ?: nextInstallOrder(dao.getAllAddons(profileId).first().map { it.sortOrder })
            val installedAt = existing?.installedAt ?: System.currentTimeMillis()
            dao.insertAddon(
                AddonEntity(
                    id = manifest.id,
                    name = manifest.name,
                    description = manifest.description,
                    logo = manifest.logo,
                    manifestUrl = manifestUrl,
                    manifestJson = json,
                    isEnabled = isEnabled,
                    sortOrder = nextOrder,
                    installedAt = installedAt,
                    profileId = profileId,
                )
            )
            // No user-edit tick is emitted for installs.
            Result.success(manifest)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * This only fetches and does not touch the DB, so it needs no active profile.
     */
    suspend fun fetchManifestPreview(url: String): Result<AddonManifest> =
        runCatching { service.getManifest(normalizeManifestUrl(url)) }

    // Trimmed URL with a stremio:// scheme rewritten to https://.
    private fun String.canonicalUrl(): String {
        val s = trim()
        // Only trims and swaps the scheme; query and path are kept. Used as the match key between
        // local and server URLs.
        return if (s.startsWith("stremio://")) "https://" + s.removePrefix("stremio://") else s
    }

    private fun normalizeManifestUrl(input: String): String {
        var raw = input.trim()
        if (raw.startsWith("stremio://")) raw = "https://" + raw.removePrefix("stremio://")
        // Already a full manifest endpoint: leave it alone, not even a query.
        if (raw.endsWith("/manifest.json")) return raw
        // Strip the ?query and any configuration segments (containing '=' or '|')
        // before appending /manifest.json.
        val qIndex = raw.indexOf('?')
        val path = if (qIndex >= 0) raw.substring(0, qIndex) else raw
        // A full manifest endpoint with a query keeps its path, configuration included.
        if (path.endsWith("/manifest.json")) return path
        val segments = path.split("/").filter {
            it.isEmpty() || (!it.contains('=') && !it.contains('|'))
        }
        return segments.joinToString("/").trim('/') + "/manifest.json"
    }

    suspend fun preInstallDefaults() {
        val profileId = currentProfile.currentId() ?: return
        // On an existing base, Cinemeta is reinstalled only when no built-in
        // add-on is left. No user-edit tick is emitted.
        if (dao.count(profileId) != 0) {
            val list = dao.getAllAddons(profileId).first()
            if (!list.any { isBuiltInAddon(it.id, it.manifestUrl) }) {
                runCatching { install("https://v3-cinemeta.strem.io/manifest.json") }
            }
            return
        }
        // The playStore policy installs only Cinemeta.
        val urls = if (ContentPolicy.playStore) {
            listOf("https://v3-cinemeta.strem.io/manifest.json")
        } else {
            DEFAULT_ADDON_URLS
        }
        // Each install is separate, so a failed URL does not stop the rest. Failures are
        // discarded.
        urls.forEach { runCatching { install(it) } }
    }

    // ── Cloud sync ──────────────────────────────────────────────────────────

    // Ticks after user edits and built-in heals. See the class doc.
    private val _userEdits = MutableSharedFlow<Unit>(
        extraBufferCapacity = 8,
    )
    /**
     * There is no replay, so a tick sent with no subscriber is lost. tryEmit drops the tick when
     * the 8-slot buffer is full.
     */
    val userEdits: SharedFlow<Unit> = _userEdits.asSharedFlow()

    /**
     * Installed add-ons whose canonical manifest URL is not in [serverUrls],
     * each carrying its position in the full local list as install order.
     */
    suspend fun localOnly(serverUrls: Collection<String>): List<RemoteUserAddon> {
        val profileId = currentProfile.currentId() ?: return emptyList()
        val serverKeys = serverUrls.map { it.canonicalUrl() }.toSet()
        // The index counts every local row, matched or not, so the orders can have gaps: with
        // local [A, B, C] and only B on the server, A gets 0 and C gets 2.
        return dao.getAllAddons(profileId).first().mapIndexedNotNull { index, a ->
            if (a.manifestUrl.canonicalUrl() in serverKeys) {
                null
            } else {
                RemoteUserAddon(
                    manifestUrl = a.manifestUrl,
                    name = a.name,
                    version = parseManifest(a.manifestJson)?.version,
                    enabled = a.isEnabled == 1,
                    installOrder = index,
                )
            }
        }
    }

    /**
     * Same as [localOnly], but for the installed add-ons whose canonical
     * manifest URL is in [serverUrls].
     */
    suspend fun localStateFor(serverUrls: Collection<String>): List<RemoteUserAddon> {
        val profileId = currentProfile.currentId() ?: return emptyList()
        val serverKeys = serverUrls.map { it.canonicalUrl() }.toSet()
        return dao.getAllAddons(profileId).first().mapIndexedNotNull { index, a ->
            if (a.manifestUrl.canonicalUrl() !in serverKeys) {
                null
            } else {
                RemoteUserAddon(
                    manifestUrl = a.manifestUrl,
                    name = a.name,
                    version = parseManifest(a.manifestJson)?.version,
                    enabled = a.isEnabled == 1,
                    installOrder = index,
                )
            }
        }
    }

    /**
     * Deletes installed add-ons the server no longer has and returns their
     * names. Built-in add-ons are never pruned.
     */
    suspend fun removeNotOnServer(serverUrls: Collection<String>): List<String> {
        val profileId = currentProfile.currentId() ?: return emptyList()
        val serverKeys = serverUrls.map { it.canonicalUrl() }.toSet()
        val removed = mutableListOf<String>()
        dao.getAllAddons(profileId).first().forEach { addon ->
            val url = addon.manifestUrl.canonicalUrl()
            // Built-in status is checked against the canonical URL, so a built-in missing on the
            // server is kept.
            if (url !in serverKeys && !isBuiltInAddon(addon.id, url)) {
                dao.deleteAddonById(profileId, addon.id)
                removed.add(addon.name)
            }
        }
        return removed
    }

    /**
     * Applies a server snapshot's enabled state and order to rows that
     * already exist locally and returns the number of rows changed. Built-in
     * add-ons are kept enabled whatever the server says; if the server has
     * one disabled, a user-edit tick is emitted.
     */
    suspend fun applyServerState(remote: List<RemoteUserAddon>): Int {
        val profileId = currentProfile.currentId() ?: return 0
        val byUrl = remote.associateBy { it.manifestUrl.canonicalUrl() }
        // If the server ordered any row at all, its order is used; when every
        // row carries installOrder 0, the local order is kept.
        val useServerOrder = remote.any { it.installOrder != 0 }
        val updates = mutableListOf<Triple<String, Int, Int>>()
        for (addon in dao.getAllAddons(profileId).first()) {
            val r = byUrl[addon.manifestUrl.canonicalUrl()] ?: continue
            // A built-in row stays enabled whatever the server sends.
            val enabled = if (r.enabled || addon.isBuiltIn) 1 else 0
            // Server installOrder replaces the local sortOrder as is, so both use the same
            // numbering.
            val order = if (useServerOrder) r.installOrder else addon.sortOrder
            if (addon.isEnabled != enabled || addon.sortOrder != order) {
                updates.add(Triple(addon.id, enabled, order))
            }
        }
        // The batch write runs only when at least one row's state or order differs.
        if (updates.isNotEmpty()) dao.applyStates(profileId, updates)
        // Remote entries carry no add-on id, so built-in status is judged by URL alone. The tick
        // fires on every call while the server keeps a built-in disabled, even if no local row
        // changed.
        if (remote.any { !it.enabled && isBuiltInAddon(null, it.manifestUrl) }) {
            if (!builtInHealLogged) {
                builtInHealLogged = true
                SafeLog.w(
                    "AddonRepository",
                    "built-in add-on is disabled on the server; re-enabling"
                )
            }
            // Tick so the healed state is pushed back.
            _userEdits.tryEmit(Unit)
        }
        // The count covers written rows only, not the tick.
        return updates.size
    }

    /**
     * Re-enables the first disabled built-in add-on, logs this once, and
     * ticks the user-edit flow so the change is pushed.
     */
    private suspend fun healBuiltIn(profileId: String, addons: List<AddonEntity>) {
        // Only the first disabled built-in row is re-enabled per emission; any others wait for a
        // later emission of the list.
        val b = addons.firstOrNull { it.isBuiltIn && it.isEnabled == 0 } ?: return
        dao.setEnabled(profileId, b.id, 1)
        if (!builtInHealLogged) {
            builtInHealLogged = true
            SafeLog.w("AddonRepository", "built-in add-on ${b.id} was disabled; re-enabled")
        }
        _userEdits.tryEmit(Unit)
    }

    fun parseManifest(json: String): AddonManifest? = runCatching {
        gson.fromJson(json, AddonManifest::class.java)
    }.getOrNull()
}

/**
 * Default addon manifest URLs.
 */
internal val DEFAULT_ADDON_URLS = listOf(
    "https://v3-cinemeta.strem.io/manifest.json",
    "https://opensubtitles-v3.strem.io/manifest.json",
)

/**
 * Well-known built-in addon identifiers.
 */
private const val CINEMETA_ID           = "com.linvo.cinemeta"
/**
 * Same string as the first default URL.
 */
private const val CINEMETA_MANIFEST_URL = "https://v3-cinemeta.strem.io/manifest.json"

/**
 * True when this addon is a built-in one.
 * Checked by id or by the manifest URL host.
 */
val AddonEntity.isBuiltIn: Boolean get() =
    isBuiltInAddon(id, manifestUrl)

/**
 * Returns the next install order to use when inserting a new addon.
 */
fun nextInstallOrder(existingOrders: Collection<Int>): Int =
    (existingOrders.maxOrNull() ?: -1) + 1

/**
 * Either test suffices: a matching id alone, or a URL containing the Cinemeta host anywhere in it.
 * A null id with a null URL gives false.
 */
fun isBuiltInAddon(id: String?, manifestUrl: String?): Boolean =
    id == CINEMETA_ID || (manifestUrl != null && "v3-cinemeta.strem.io" in manifestUrl)
