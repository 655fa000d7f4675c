package com.norteren.doevstream.feature.addons

import android.os.SystemClock
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.NetworkConnectivityMonitor
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.AddonSyncRepository
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.RemoteUserAddon
import com.norteren.doevstream.core.supabase.SyncQueueRepository
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Keeps the local add-on list in step with the server copy.
 *
 * Pull (server > local)
 * On login, on return to the foreground, on network changes and after local edits:
 * read the active profile's add-ons from the server, install them locally, drop
 * older duplicates and mirror the server's on/off + order onto the local rows.
 *
 * Push (local > server)
 * Local on/off + order is pushed before a pull when an earlier push could not be done.
 *
 * On-demand re-pulls are throttled to one per [REPULL_THROTTLE_MS] unless forced.
 */
class AddonSyncCoordinator(
    internal val repository: AddonRepository,
    private val syncRepo: AddonSyncRepository,
    internal val authRepo: AuthRepository,
    internal val appPreferences: AppPreferences,
    private val syncQueue: SyncQueueRepository,
    private val networkMonitor: NetworkConnectivityMonitor,
) {
    /**
     * SupervisorJob keeps one failed trigger coroutine from cancelling the other triggers; the
     * work is network and storage, hence IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val started = AtomicBoolean(false)

    // A re-pull fires only when the last pull is older than [REPULL_THROTTLE_MS];
    // the very first pull always runs.
    private val pullMutex = Mutex()
    /**
     * Zero means no pull has succeeded yet. elapsedRealtime is monotonic, so wall-clock changes
     * don't affect the throttle.
     */
    @Volatile private var lastPullAt = 0L
    @Volatile private var pendingPush = false

    /** True once a signed-in profile has been seen; on-demand re-pulls wait for it. */
    private val authed = MutableStateFlow(false)

    @Volatile
    var isSyncing: Boolean = false
        private set

    /**
     * Re-pull add-ons from the server and install whatever isn't installed yet.
     * Throttled — see [pull].
     */
    private fun resync(reason: String) {
        scope.launch {
            // Re-pulls before the first signed-in profile is seen are dropped, not queued; the
            // login pull covers that case.
            if (!authed.value) return@launch
            // Wait up to 15s for a session; without one the re-pull is skipped.
            val session = withTimeoutOrNull(15_000L) { awaitResyncSession() }
            if (session == null) {
                SafeLog.w("AddonSync", "Re-pull ($reason) skipped: no session after 15s")
                return@launch
            }
            // With no active profile there is nothing to pull.
            val pid = appPreferences.activeProfileId.first() ?: return@launch
            pull(pid, reason, false)
        }
    }

    /**
     * Throttled: a [force]d pull always runs; other pulls are skipped if the last pull
     * was within [REPULL_THROTTLE_MS]. A failed pull does not count towards the throttle.
     */
    private suspend fun pull(profileId: String, reason: String, force: Boolean) {
        // Serializes pulls, so a forced login pull waits for an in-flight re-pull instead of
        // running alongside it.
        pullMutex.withLock {
            val now = SystemClock.elapsedRealtime()
            // Example: last pull at 100_000 ms and now 250_000 ms gives a gap of 150 s, under 300
            // s, so the pull is skipped.
            if (!force && lastPullAt != 0L && now - lastPullAt < REPULL_THROTTLE_MS) {
                SafeLog.d("AddonSync", "Re-pull ($reason) skipped: last pull ${(now - lastPullAt) / 1000}s ago")
                return@withLock
            }
            // Stamped before the work so the pull counts from its start; restored below if the
            // server list can't be read.
            val previousPullAt = lastPullAt
            lastPullAt = now
            // Flush a deferred push before merging remote state.
            if (pendingPush) pushLocalState(profileId)
            SafeLog.d("AddonSync", "Pull ($reason)")
            isSyncing = true
            // The finally block resets isSyncing even when the pull throws or is cancelled.
            val pulled = try {
                pullAddonsForProfile(profileId)
            } finally {
                isSyncing = false
            }
            if (!pulled) lastPullAt = previousPullAt
        }
    }

    /**
     * When the server has no add-ons for this profile, adopt the locally installed ones
     * and put them on the server.
     */
    private suspend fun adoptLocalDefaults(profileId: String, remote: List<RemoteUserAddon>): List<RemoteUserAddon> {
        if (remote.isNotEmpty()) return remote
        val localNow = repository.localOnly(emptyList())
        // Both sides empty: the empty server list is returned unchanged.
        if (localNow.isEmpty()) return remote
        syncRepo.pushAddons(profileId, localNow)
            .onSuccess {
                SafeLog.d(
                    "AddonSync",
                    "New profile: put ${localNow.size} add-ons on the server: ${localNow.joinToString { it.name.orEmpty() }}",
                )
            }
            .onFailure { SafeLog.w("AddonSync", "Could not put local add-ons on the server: ${it.message}") }
        // The local list is returned even when the push failed, so this pull still installs and
        // applies it.
        return localNow
    }

    /** Returns whether the server list could be read. */
    private suspend fun pullAddonsForProfile(profileId: String): Boolean {
        // Drain offline queue before pulling
        syncQueue.drainQueue()

        // adoptLocalDefaults runs only when the server read succeeded.
        val pulled = syncRepo.pullAddons(profileId).map { adoptLocalDefaults(profileId, it) }
        pulled.onSuccess { effectiveRemote ->
            // Install the remote add-ons, at most five at a time, and keep each original row
            // paired with its install result, so a failed fetch is detectable per-row.
            val semaphore = Semaphore(5)
            // coroutineScope waits for every install before dedupe; an install that throws, rather
            // than returning a failed Result, cancels its siblings.
            val parsed = coroutineScope {
                effectiveRemote.map { row ->
                    async { semaphore.withPermit { row to repository.install(row.manifestUrl) } }
                }.awaitAll()
            }

            val failed = parsed.filter { it.second.isFailure }
            failed.forEach {
                SafeLog.w("AddonSync", "Install failed for ${it.first.manifestUrl}: ${it.second.exceptionOrNull()?.message}")
            }
            // If some installs failed, schedule a retry for those rows.
            if (failed.isNotEmpty()) {
                retryFailedInstalls(profileId, failed.map { it.first })
            }

            // Pair each successfully-installed manifest id with its origin row.
            val installedPairs = parsed.mapNotNull { (row, res) ->
                res.getOrNull()?.let { row to it.id }
            }

            // Rows sharing a manifest id: the newest install (by installed_at) is kept,
            // the older ones are removed.
            val split = splitDuplicateAddons(installedPairs) { it.installedAt }
            // The list minus the set drops every row equal to a removed duplicate.
            val keptRemotes = effectiveRemote - split.remove.toSet()

            if (split.remove.isNotEmpty()) {
                // Rows are matched by identity (===) so equal rows stay paired with their own
                // install result.
                val dupeIds = split.remove.mapNotNull { dupe ->
                    parsed.firstOrNull { it.first === dupe }?.second?.getOrNull()?.id
                }.toSet()
                // Reinstall the kept rows of the replaced ids.
                split.keep.filter { kept ->
                    parsed.firstOrNull { it.first === kept }?.second?.getOrNull()?.id in dupeIds
                }.forEach { repository.install(it.manifestUrl) }

                // Remove the older duplicates from the server so it matches the local dedupe.
                split.remove.forEach { dupe ->
                    syncRepo.removeAddon(profileId, dupe.manifestUrl)
                        .onFailure { SafeLog.w("AddonSync", "Could not remove older duplicate: ${it.message}") }
                }
                SafeLog.d("AddonSync", "Replaced ${split.remove.size} older duplicate add-on rows with the newest install: ${split.remove.map { it.name }}")
            }

            SafeLog.d("AddonSync", "Pulled ${effectiveRemote.size} addons for profileId=$profileId (${failed.size} failed)")

            // Remove installed add-ons the server no longer tracks (only for a non-empty server set).
            if (keptRemotes.isNotEmpty()) {
                val remotePaths = keptRemotes.map { it.manifestUrl }
                val removed = repository.removeNotOnServer(remotePaths)
                if (removed.isNotEmpty()) SafeLog.d("AddonSync", "Removed ${removed.size} add-ons no longer on the server: $removed")
            }

            // Mirror the server's on/off + order onto the local rows.
            val applied = repository.applyServerState(keptRemotes)
            if (applied > 0) SafeLog.d("AddonSync", "Applied server on/off + order to $applied add-ons")
        }
        pulled.onFailure { SafeLog.w("AddonSync", "Pull failed: ${it.message}") }
        return pulled.isSuccess
    }

    /**
     * Push the current local addon state (order + on/off) to the server. Reads the server's
     * list first to know which of our entries exist there, then pushes their local state.
     *
     * Best-effort: if the server list can't be read, the push is deferred to the next pull.
     */
    private suspend fun pushLocalState(profileId: String) {
        val remote = syncRepo.pullAddons(profileId)
            .getOrElse { e ->
                pendingPush = true // retry on the next pull
                SafeLog.w("AddonSync", "Add-on state not pushed yet (server list unavailable): ${e.message}")
                // This returns from pushLocalState, not just from the lambda, because getOrElse is
                // inline.
                return
            }
        // Only entries the server already has are pushed.
        val state = repository.localStateFor(remote.map { it.manifestUrl })
        // Only clear the pending flag once the push actually lands.
        syncRepo.pushAddons(profileId, state)
            .onSuccess {
                pendingPush = false
                SafeLog.d("AddonSync", "Pushed state of ${state.size} add-ons: ${state.joinToString { "${it.name}=${if (it.enabled) "on" else "off"}#${it.installOrder}" }}")
            }
            .onFailure { SafeLog.w("AddonSync", "Add-on state push failed: ${it.message}") }
    }

    private var installRetry: Job? = null

    /** Cancels any pending retry and schedules a fresh one for the [failed] rows. */
    private fun retryFailedInstalls(profileId: String, failed: List<RemoteUserAddon>) {
        // Only one retry job lives at a time; a newer failure list replaces the older one.
        installRetry?.cancel()
        installRetry = scope.launch {
            // runCatching lets one throwing install not stop the rest.
            failed.forEach { runCatching { repository.install(it.manifestUrl) } }
        }
    }

    /** Starts the sync triggers; later calls do nothing. */
    fun start() {
        if (!started.compareAndSet(false, true)) return

        // Sign-in, or a profile switch while signed in, runs a forced pull.
        scope.launch {
            // Nulls are filtered out, so signedIn is always true and nothing emits before the
            // first session. distinctUntilChanged stops a refreshed session from re-pulling the
            // same profile.
            combine(
                authRepo.sessionFlow.filter { it != null }.map { true },
                appPreferences.activeProfileId,
            ) { signedIn, profileId -> if (signedIn) profileId else null }
                .distinctUntilChanged()
                .collect { profileId ->
                    if (profileId == null) return@collect
                    // Set before the pull so re-pulls can run from now on.
                    authed.value = true
                    pull(profileId, "login", true)
                }
        }

        // Local edits trigger a debounced, throttled re-pull.
        scope.launch {
            // A burst of edits less than 1 s apart yields one resync, 1 s after the last edit.
            repository.userEdits.debounce(1_000).collect { resync("edits") }
        }

        // Lifecycle observers must be added on the main thread.
        scope.launch(Dispatchers.Main) {
            val lifecycle = ProcessLifecycleOwner.get().lifecycle
            // If the process is already started, the observer gets ON_START on registration, so
            // this also fires once right away.
            lifecycle.addObserver(
                LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_START) resync("foreground")
                }
            )
        }

        // Coming back online triggers a re-pull.
        scope.launch {
            // Seeded from the current value, because the first collected emission repeats it and
            // must not count as coming online.
            var wasOnline = networkMonitor.isOnline.value
            networkMonitor.isOnline
                .collect { online ->
                    if (online && !wasOnline) resync("online")
                    wasOnline = online
                }
        }
    }

    private companion object {
        // Minimum gap between on-demand re-pulls.
        private const val REPULL_THROTTLE_MS = 5 * 60 * 1000L
    }
}
