/*
 * Connects the VPN config store to two shared extension points: a handoff that imports or exports
 * one config as a name and text pair, and a vault section that syncs the whole library. A sync
 * round reads local(), merges it with the remote copy, then calls apply. apply merges that result
 * again with the store's current configs before replacing them, so edits made after local() was
 * read still compete by timestamp.
 */
package com.norteren.doevstream.feature.vpn

import android.content.Context
import com.norteren.doevstream.feature.iptv.handoff.HandoffExtension
import com.norteren.doevstream.feature.iptv.sync.VaultSection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.JsonElement

/** Composition root for the VPN config library. */
object VpnModule {
    const val SECTION = "vpn"

    fun store(c: Context): VpnStore = VpnStore.get(c)

    fun controller(c: Context): VpnController = VpnController.get(c)

    /** Hands configs over under the `vpn` kind; an incoming payload is only
     *  taken if [VpnConfigParser.check] reports no problem with it. */
    fun handoff(store: VpnStore): HandoffExtension = object : HandoffExtension {
        override val kind = SECTION
        override suspend fun incoming(name: String, payload: String): String? {
            // A non-null result from check marks the payload as rejected; nothing is stored and
            // null is returned.
            if (VpnConfigParser.check(payload) != null) return null
            return store.add(name, payload).name
        }
        override suspend fun outgoing(id: String): Pair<String, String>? {
            val p = store.profile(id) ?: return null
            return Pair(p.name, p.conf)
        }
    }

    /** Syncs the config library through the vault while sync is enabled. */
    fun vaultSection(store: VpnStore): VaultSection = object : VaultSection {
        override val name = SECTION
        // The sync flag is read at each emission, so store changes made while sync is off emit
        // nothing.
        override val changes: Flow<Unit> = store.changes.filter { store.settings.value.sync }.map { }

        override suspend fun local(): JsonElement? =
            if (!store.settings.value.sync) null
            else VpnSectionMerge.encode(VpnVaultData(configs = store.all()))

        override fun merge(remote: JsonElement?, local: JsonElement?, now: Long): JsonElement? =
            VpnSectionMerge.mergeJson(remote, local, now)

        override suspend fun apply(merged: JsonElement?) {
            // If the merged payload fails to decode, the store is left untouched.
            val m = VpnSectionMerge.decode(merged) ?: return
            val m2 = VpnSectionMerge.merge(m, VpnVaultData(configs = store.all()), System.currentTimeMillis()) ?: return
            store.replaceFromSync(m2.configs)
        }
    }
}
