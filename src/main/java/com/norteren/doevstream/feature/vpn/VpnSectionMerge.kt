package com.norteren.doevstream.feature.vpn

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Offline-first merge for the VPN config library, pure and Android-free.
 *
 * Configs are keyed by id and the **whole config** is treated as an
 * atomic unit, merged by latest [VpnProfile.updatedAt] across devices — never
 * mixing fields of two versions. Deletion is a synced tombstone.
 */
@OptIn(ExperimentalSerializationApi::class)
object VpnSectionMerge {
    internal val json = Json {
        // Defaults such as deleted = false are written out, so each config carries its full set of
        // fields in the vault.
        encodeDefaults = true
        explicitNulls = false
    }

    /**
     * Keep a config tombstone for this long (180 days), then drop it (TTL).
     */
    const val TOMBSTONE_TTL_MS = 180L * 24 * 60 * 60 * 1000

    /**
     * Any decode failure yields null rather than an exception, and callers treat that as no usable
     * data.
     */
    fun decode(e: JsonElement?): VpnVaultData? =
        e?.let { runCatching { json.decodeFromJsonElement(VpnVaultData.serializer(), it) }.getOrNull() }
    fun encode(d: VpnVaultData?): JsonElement? = d?.let { json.encodeToJsonElement(VpnVaultData.serializer(), it) }

    /**
     * Pick the newer config per id; the tombstone rides along while inside the
     * TTL window.
     */
    fun merge(a: VpnVaultData?, b: VpnVaultData?, now: Long): VpnVaultData? {
        // When only one side is present, the other counts as empty, so its configs still pass
        // through the TTL filter and tombstone clearing.
        if (a == null && b == null) return null
        val byId = LinkedHashMap<String, VpnProfile>()
        // b is iterated first, so when two live configs share a timestamp, b's copy is kept;
        // mergeJson passes local as b.
        for (p in ((b?.configs.orEmpty()) + (a?.configs.orEmpty()))) {
            val cur = byId[p.id]
            // Latest write wins; at the exact same timestamp a tombstone beats a
            // live config, otherwise the first one seen stays.
            byId[p.id] = if (cur == null || p.updatedAt > cur.updatedAt ||
                (p.updatedAt == cur.updatedAt && p.deleted && !cur.deleted)) p else cur
        }
        // Drop tombstones older than the TTL.
        val kept = byId.values.filter { !it.deleted || now - it.updatedAt <= TOMBSTONE_TTL_MS }
        // A tombstone keeps only its id and timestamp; name and config text are cleared.
        val out = kept.map { if (it.deleted) it.copy(name = "", conf = "") else it }.sortedBy { it.id }
        return VpnVaultData(configs = out)
    }

    /**
     * JSON bridge for the vault orchestrator: a remote payload this build
     * can't decode is returned as-is instead of being overwritten by a
     * one-sided merge.
     */
    fun mergeJson(remote: JsonElement?, local: JsonElement?, now: Long): JsonElement? {
        val r = decode(remote)
        if (remote != null && r == null) return remote
        // An undecodable local payload is treated as absent, so only the remote data is merged.
        return encode(merge(r, decode(local), now))
    }
}
