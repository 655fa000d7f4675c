package com.norteren.doevstream.feature.addons

import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.RemoteUserAddon
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * Backs off, then re-runs [AddonRepository.install] one by one for each row still pending from
 * [failed], as long as [profileId] is still the active profile.
 * Successful retries are reconciled via [AddonRepository.applyServerState].
 */
private suspend fun AddonSyncCoordinator.retryInstallsIfStillActive(
    failed: List<RemoteUserAddon>,
    profileId: String,
) {
    var pending = failed
    for (delayMs in INSTALL_RETRY_DELAYS_MS) {
        delay(delayMs)

        // A profile switch during the backoff ends all retries, so rows are never installed under
        // another profile.
        if (appPreferences.activeProfileId.first() != profileId) return

        val recovered = pending.filter { row -> repository.install(row.manifestUrl).isSuccess }

        if (recovered.isNotEmpty()) {
            repository.applyServerState(recovered)
            SafeLog.d("AddonSync", "Retry installed ${recovered.size} add-on(s)")
        }

        // Only still-failing rows carry into the next delay; after the last delay they are no
        // longer retried.
        pending = pending - recovered.toSet()
        if (pending.isEmpty()) return
    }
}
