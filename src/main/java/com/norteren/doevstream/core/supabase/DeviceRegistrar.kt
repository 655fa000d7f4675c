package com.norteren.doevstream.core.supabase

import android.os.Build
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import io.github.jan.supabase.auth.status.SessionStatus

/** A registration older than one week is refreshed. */
const val DEVICE_REFRESH_MS = 604_800_000L

/**
 * Pure decision for whether this device must (re-)register.
 */
internal fun needsDeviceRegistration(
    saved: String?,
    savedAtMs: Long,
    fingerprint: String,
    nowMs: Long,
): Boolean =
    // Register when identity fields changed OR the registration is stale.
    // `nowMs < savedAtMs` catches a wall-clock rollback; it can only cause
    // one extra upsert, because the next save writes a sane timestamp again.
    saved != fingerprint || nowMs - savedAtMs >= DEVICE_REFRESH_MS || nowMs < savedAtMs

/**
 * Registers this installation's device row for the signed-in user.
 *
 * Registration is driven by [start], which is guarded so the session flow
 * is collected at most once per process.
 */
class DeviceRegistrar(
    private val authRepo: AuthRepository,
    private val deviceRepository: DeviceRepository,
    private val appPreferences: AppPreferences,
) {

    private val started = AtomicBoolean(false)

    /**
     * Upserts this device's registration for [userId] when its fingerprint
     * changed, the last registration is stale, or a fresh sign-in forces it.
     */
    suspend fun registerIfNeeded(userId: String, platform: String, appVersion: String) {
        // trim drops the stray space when MANUFACTURER or MODEL is empty.
        val metadata = DeviceMetadata(
            deviceId = appPreferences.getOrCreateDeviceId(),
            deviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
            platform = platform,
            appVersion = appVersion,
        )
        // Any change in these fields, such as an app update changing appVersion, yields a new
        // fingerprint and forces an upsert. Example: "u1|d9|Google Pixel 7|android|2.1.0".
        val fingerprint = listOf(
            userId, metadata.deviceId, metadata.deviceName, metadata.platform, metadata.appVersion,
        ).joinToString("|")
        val reg = appPreferences.deviceRegistration()
        val saved = reg.first
        val savedAt = reg.second
        // Taken before the upsert and saved only on success, so the stored time is when the
        // successful attempt began.
        val now = System.currentTimeMillis()

        // A fresh sign-in forces its first registration regardless of the
        // saved fingerprint.
        val force = authRepo.consumeFreshSignIn()

        if (!force && !needsDeviceRegistration(saved, savedAt, fingerprint, now)) {
            return
        }

        deviceRepository.upsertCurrent(metadata, force)
            .onSuccess {
                // Commit the attempt only on success.
                appPreferences.setDeviceRegistration(fingerprint, now)
                SafeLog.d(TAG, "device registered ($platform $appVersion)")
                // Runs only after the current row was upserted, so the legacy row is never dropped
                // before its replacement exists.
                removeLegacyRow(metadata.deviceId)
            }
            .onFailure {
                // Only logged: the attempt is not committed, so a later run
                // tries again.
                SafeLog.w(TAG, "registration failed: ${it.message}")
            }
    }

    companion object {
        private const val TAG = "DeviceRegistrar"
    }

    /**
     * Deletes the row of a pending legacy device id, unless it is the
     * current one. The local marker is cleared only after the deletion
     * succeeds, so a failed deletion is retried later.
     */
    private suspend fun removeLegacyRow(currentDeviceId: String) {
        val legacyDeviceId = appPreferences.legacyDeviceIdToRemove() ?: return
        // The marker is kept here, so this check repeats after every successful registration.
        if (legacyDeviceId == currentDeviceId) return

        deviceRepository.delete(legacyDeviceId).onSuccess {
            appPreferences.clearLegacyDeviceId()
            SafeLog.d(TAG, "old per-install device row removed")
        }
    }

    /**
     * Drives [registerIfNeeded] from the auth session flow, once per
     * process; later calls are ignored.
     */
    fun start(scope: CoroutineScope, platform: String, appVersion: String) {
        // compareAndSet lets only the first caller through, even when several threads call at
        // once.
        if (!started.compareAndSet(false, true)) return
        scope.launch {
            authRepo.getSessionFlow()
                // Skip the loading state; only a signed-in session yields a
                // user id, any other state maps to null.
                .filter { it !is SessionStatus.Initializing }
                .map {
                    // With distinctUntilChanged below, a repeated SignedIn for the same user does
                    // not re-register. Signing out emits null, so signing in again as the same
                    // user does run it.
                    if (it is SessionStatus.Authenticated) authRepo.getCurrentUserId() else null
                }
                .distinctUntilChanged()
                .collect { userId ->
                    if (userId != null) {
                        registerIfNeeded(userId, platform, appVersion)
                    }
                }
        }
    }
}
