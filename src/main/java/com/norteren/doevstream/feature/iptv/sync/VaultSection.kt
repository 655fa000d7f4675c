package com.norteren.doevstream.feature.iptv.sync

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonElement

/** Signals that a section's local data changed. */
typealias SectionChanges = Flow<Unit>

/** A section's data as stored in the vault; null when the section holds nothing to sync. */
typealias SectionData = JsonElement?

/**
 * One syncable feature stored in the encrypted vault, contributed through the multibound set
 * ([VaultSectionsModule]).
 */
interface VaultSection {
    /**
     * Set membership compares section objects, not this name, so the set alone doesn't keep names
     * distinct.
     */
    val name: String

    /** What this section is holding locally. */
    val changes: SectionChanges

    /** Snapshot of the current local state. */
    suspend fun local(): SectionData

    /** Merges [remote] into [local]; [now] is the current time. */
    fun merge(remote: SectionData?, local: SectionData, now: Long): SectionData

    /** Applies [merged] to the local state. */
    suspend fun apply(merged: SectionData)
}
