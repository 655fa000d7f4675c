package com.norteren.doevstream.feature.iptv.data

import androidx.room.withTransaction
import kotlinx.coroutines.sync.withLock

private suspend fun IptvRepository.remove(fromSync: Boolean, id: String) {
        if (!fromSync) ledger.touch(id, true)
        // The secret is removed only after the transaction commits, under the same lock.
        mutex.withLock { db.withTransaction { deletePlaylistData(id) }; vault.removeSecret(id) }
    }
