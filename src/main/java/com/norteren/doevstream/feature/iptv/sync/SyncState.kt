/*
 * Sync status: not yet known, off, busy, on with its last sync time, or locked.
 */
package com.norteren.doevstream.feature.iptv.sync

/** Estado do sync. */
sealed interface SyncState {
    data object Unknown : SyncState
    data object Off : SyncState
    data object Busy : SyncState
    data class On(val lastSyncMs: Long) : SyncState
    data class Locked(val changedElsewhere: Boolean = false) : SyncState
}
