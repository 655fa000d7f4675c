/*
 * Serializable pair of an update time and a deletion flag, defaulting false.
 */
package com.norteren.doevstream.feature.iptv.sync

import kotlinx.serialization.Serializable

@Serializable
data class LedgerEntry(
    val updatedAt: Long,
    val deleted: Boolean = false,
)
