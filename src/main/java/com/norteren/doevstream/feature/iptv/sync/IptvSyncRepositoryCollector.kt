package com.norteren.doevstream.feature.iptv.sync

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that triggers [IptvSyncRepository.syncNow] only when a key is
 * stored.
 */
internal class IptvSyncRepositoryCollector(
    private val repository: IptvSyncRepository,
) : FlowCollector<Unit> {
    /**
     * Each emission rereads the stored key; with none stored, the emission is dropped without
     * syncing.
     */
    override suspend fun emit(value: Unit) {
        val stored = repository.storedKey()
        if (stored != null) {
            repository.syncNow()
        }
    }
}
