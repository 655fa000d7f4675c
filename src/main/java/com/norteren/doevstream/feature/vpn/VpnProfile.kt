package com.norteren.doevstream.feature.vpn

import kotlinx.serialization.Serializable

/**
 * One stored VPN config; [conf] holds the config text.
 */
@Serializable
data class VpnProfile(
    val id: String,
    val name: String,
    val conf: String,
    /** Epoch millis of the last change; drives last-write-wins on merge. */
    val updatedAt: Long,
    /** Synced tombstone for a deleted config. */
    val deleted: Boolean = false,
)
