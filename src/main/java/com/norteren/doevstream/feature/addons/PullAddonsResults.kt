package com.norteren.doevstream.feature.addons

import com.norteren.doevstream.core.supabase.RemoteUserAddon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * One install result per pulled row, in order. Concurrent installs are bounded by [semaphore].
 */
internal suspend fun CoroutineScope.pullAddonsInstallResults(
    pulled: List<RemoteUserAddon>,
    semaphore: Semaphore,
    coordinator: AddonSyncCoordinator,
): List<Pair<RemoteUserAddon, Result<*>>> = pulled.map { row ->
    async {
        // Every row's coroutine starts at once but installs only under a permit. awaitAll keeps
        // the pulled order, so results line up with rows.
        semaphore.withPermit {
            row to coordinator.repository.install(row.manifestUrl)
        }
    }
}.awaitAll()
