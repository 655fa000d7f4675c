package com.norteren.doevstream.core.supabase

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Keeps the local settings and the profile's `user_settings` row from echoing into each other.
 *
 * While remote settings are being applied ([isApplyingRemote]) the resulting local changes must
 * not be pushed back, and neither may the changes that still arrive shortly after
 * ([lastRemoteApplyAt]). A push also needs the local store to hold [localSettingsProfileId]'s
 * settings. Each finished apply is a sweep: [sweeps] emits its time.
 */
class SettingsSyncCoordinator(
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    @Volatile
    var isApplyingRemote: Boolean = false

    /** The profile whose settings the local store holds; null before the first pull. */
    @Volatile
    var localSettingsProfileId: String? = null

    private val _sweeps = MutableSharedFlow<Long>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val sweeps: SharedFlow<Long> = _sweeps.asSharedFlow()

    /** When remote settings were last applied (ms, 0 = never); setting it announces a sweep. */
    @Volatile
    var lastRemoteApplyAt: Long = 0L
        set(value) {
            field = value
            _sweeps.tryEmit(value)
        }

    /** Whether a local change may be pushed as [profileId]'s settings now. */
    fun mayPush(profileId: String): Boolean {
        if (isApplyingRemote) return false
        if (localSettingsProfileId != profileId) return false
        val since = now() - lastRemoteApplyAt
        // A clock that went back counts as just applied.
        return lastRemoteApplyAt == 0L || since >= ECHO_WINDOW_MS
    }

    private companion object {
        /** Local writes of an apply still arrive this long after it finished. */
        const val ECHO_WINDOW_MS = 2_000L
    }
}
