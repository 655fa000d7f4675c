/*
 * Runs the in-app update flow as one state machine published through a single StateFlow, moving
 * between hidden, checking, offer, downloading, permission, installer and failure states. A check
 * fetches the manifest on IO, parses it for the configured platform and asks UpdatePolicy whether
 * to offer. update downloads through ApkUpdater, keeps the file, then installs it or asks for
 * install permission. configure must run first, because while platform is empty check and
 * startBackgroundCheck return early. lastOffer and pendingApk carry the offer and the downloaded
 * file across states, and UpdateRequests feeds manual checks and installer results back in.
 */
package com.norteren.doevstream.feature.updater

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.feature.updater.UpdateUiState.Reason
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Drives the update flow: checking, offering, downloading and installing.
 */
class UpdateViewModel(
    private val context: Context,
    private val store: UpdateStore,
    private val updater: ApkUpdater,
) : ViewModel() {

    /**
     * Every transition writes here; the UI only reads the read-only state view.
     */
    private val _state = MutableStateFlow<UpdateUiState>(UpdateUiState.Hidden)
    val state: StateFlow<UpdateUiState> = _state

    /**
     * Stays empty until configure is called, and while empty no check runs.
     */
    private var platform: String = ""
    private var installedVersionCode: Int = 0
    /**
     * Release and required flag of the last offer shown; only a check that decides to offer sets
     * it, and installEnded and dismiss rebuild the offer from it.
     */
    private var lastOffer: Pair<AppRelease, Boolean>? = null
    /**
     * Downloaded file that update and onResume reuse instead of downloading again; cleared once an
     * install attempt returns.
     */
    private var pendingApk: File? = null
    private var downloadJob: Job? = null

    init {
        // Run a manual check whenever one is requested.
        viewModelScope.launch { UpdateRequests.manualCheck.collect { check(manual = true) } }

        // Installer result: back to the last offer on success, a failure otherwise.
        viewModelScope.launch {
            // Results that arrive before any offer was made are ignored.
            UpdateRequests.installEnded.collect { ok ->
                val (release, required) = lastOffer ?: return@collect
                _state.value =
                    if (ok) UpdateUiState.Offer(release, required)
                    else UpdateUiState.Failed(release, required, Reason.OTHER)
            }
        }
    }

    fun configure(platform: String, installedVersionCode: Int) {
        this.platform = platform
        this.installedVersionCode = installedVersionCode
    }

    /** Runs the background check at most once per process. */
    fun startBackgroundCheck() {
        // The flag is set before the launch, so a second call returns even while the first check
        // is still running; it sits in the companion, so a new instance of this view model does
        // not start another check.
        if (platform.isEmpty() || startedThisProcess) return
        startedThisProcess = true
        viewModelScope.launch(Dispatchers.IO) {
            // Cleanup runs on IO before the check.
            updater.cleanup()
            check(manual = false)
        }
    }

    /** [manual] = the user asked for it; progress and results are then shown. */
    suspend fun check(manual: Boolean) {
        if (platform.isEmpty()) return
        val now = System.currentTimeMillis()

        // Background checks are throttled by lastCheckAt; manual checks always go on.
        if (!manual && !UpdatePolicy.checkDue(store.lastCheckAt, now)) return
        if (manual) _state.value = UpdateUiState.Checking

        // A null body means the fetch failed; for a background check nothing changes, not even
        // lastCheckAt.
        val body = withContext(Dispatchers.IO) { fetchText(manifestClient(), manifestUrl()) }
        if (body == null) {
            if (manual) _state.value = UpdateUiState.CheckFailed
            return
        }
        store.lastCheckAt = now

        val release = ReleaseManifest.parse(body, platform, false)
        // A manifest that does not parse for this platform gives NONE.
        val kind = release?.let { UpdatePolicy.kind(it, installedVersionCode) } ?: UpdateKind.NONE
        // The snoozed version and deadline go to shouldOffer together with the manual flag.
        val offer = release != null &&
            UpdatePolicy.shouldOffer(kind, release, store.snoozedVersionCode, store.snoozedUntil, now, manual)

        if (offer) {
            val r = release!!
            lastOffer = r to (kind == UpdateKind.REQUIRED)
            _state.value = UpdateUiState.Offer(r, kind == UpdateKind.REQUIRED)
        } else {
            // A background check with nothing to offer hides the UI instead of reporting up to
            // date.
            _state.value = if (manual) UpdateUiState.UpToDate else UpdateUiState.Hidden
        }

        SafeLog.d("AppUpdate", "check (${if (manual) "manual" else "background"}): " +
            "installed $installedVersionCode, latest ${release?.versionCode ?: "-"}, $kind")
    }

    private fun manifestUrl(): String = "https://updates.example/latest.json"

    fun update() {
        // Only Offer, Failed and NeedsPermission carry a release to act on, so pressing update
        // while checking, downloading or opening the installer does nothing.
        val (release, required) = when (val cur = _state.value) {
            is UpdateUiState.Offer -> cur.release to cur.required
            is UpdateUiState.Failed -> cur.release to cur.required
            is UpdateUiState.NeedsPermission -> cur.release to cur.required
            else -> return
        }

        // An already downloaded file is installed without downloading it again.
        pendingApk?.takeIf { it.exists() }?.let {
            installOrAskPermission(release, required, it)
            return
        }

        // Cancels any earlier job so that two downloads never write progress into the same state.
        downloadJob?.cancel()

        // Shows 0 of sizeBytes until the first progress callback reports real numbers.
        _state.value = UpdateUiState.Downloading(release, required, 0, release.sizeBytes)
        downloadJob = viewModelScope.launch {
            val result = updater.download(release) { done, total ->
                _state.value = UpdateUiState.Downloading(release, required, done, total)
            }
            when (result) {
                is DownloadResult.Ok -> {
                    // Keep the file so a later attempt can reuse it.
                    pendingApk = result.file
                    installOrAskPermission(release, required, result.file)
                }
                DownloadResult.NoNetwork -> _state.value = UpdateUiState.Failed(release, required, Reason.NO_NETWORK)
                is DownloadResult.NoSpace -> _state.value = UpdateUiState.Failed(release, required, Reason.NO_SPACE)
                DownloadResult.BadFile -> _state.value = UpdateUiState.Failed(release, required, Reason.BAD_FILE)
                DownloadResult.Interrupted -> _state.value = UpdateUiState.Failed(release, required, Reason.INTERRUPTED)
                DownloadResult.Failed -> _state.value = UpdateUiState.Failed(release, required, Reason.OTHER)
            }
        }
    }

    /** Stops a running download and goes back to the offer. */
    fun cancelDownload() {
        downloadJob?.cancel()
        // The job is cancelled in any state, but the offer comes back only if the state was
        // Downloading.
        val downloading = _state.value as? UpdateUiState.Downloading ?: return
        _state.value = UpdateUiState.Offer(downloading.release, downloading.required)
    }

    /**
     * Hands the downloaded file to the installer, or asks for the install permission first.
     */
    private fun installOrAskPermission(release: AppRelease, required: Boolean, file: File) {
        // Without permission the file stays in pendingApk, so onResume can install it once access
        // is granted.
        if (!updater.canInstall()) {
            _state.value = UpdateUiState.NeedsPermission(release, required)
            return
        }
        _state.value = UpdateUiState.OpeningInstaller
        viewModelScope.launch {
            val opened = updater.install(file)
            // Cleared whether or not the installer opened, so a retry after a failure downloads
            // again.
            pendingApk = null
            // Hidden only means the installer opened; its outcome arrives later through
            // installEnded.
            _state.value = if (opened) UpdateUiState.Hidden
            else UpdateUiState.Failed(release, required, Reason.OTHER)
        }
    }

    /** Re-checks after the user came back from the permission screen. */
    fun onResume() {
        val pending = _state.value as? UpdateUiState.NeedsPermission ?: return
        val file = pendingApk
        // If permission is still missing, the state stays NeedsPermission.
        if (updater.canInstall() && file != null && file.exists()) {
            installOrAskPermission(pending.release, pending.required, file)
        }
    }

    /** Opens the first permission screen that can be started. */
    fun openPermissionSettings() {
        // any stops at the first intent whose startActivity does not throw.
        updater.permissionIntents().any { runCatching { context.startActivity(it) }.isSuccess }
    }

    /** Snoozes a regular offer for three days and hides it. */
    fun later() {
        // Any state other than Offer is handed to dismiss.
        val offer = _state.value as? UpdateUiState.Offer ?: return dismiss()
        if (!offer.required) {
            // 259200000 ms = 3 × 24 × 60 × 60 × 1000, three days from now; a required offer is
            // hidden without a snooze.
            store.snooze(offer.release.versionCode, System.currentTimeMillis() + 259200000L)
        }
        _state.value = UpdateUiState.Hidden
    }

    /** Hides the update UI; a required update is offered again instead. */
    fun dismiss() {
        val required = when (val cur = _state.value) {
            is UpdateUiState.Offer -> cur.required
            is UpdateUiState.Failed -> cur.required
            is UpdateUiState.NeedsPermission -> cur.required
            is UpdateUiState.Downloading -> cur.required
            else -> false
        }
        // For a required update the download is cancelled and the last offer is shown again; with
        // no lastOffer the state is left unchanged.
        if (required) {
            downloadJob?.cancel()
            lastOffer?.let { _state.value = UpdateUiState.Offer(it.first, true) }
            return
        }
        downloadJob?.cancel()
        _state.value = UpdateUiState.Hidden
    }

    public override fun onCleared() {
        // Stops a running download when the view model is cleared.
        downloadJob?.cancel()
    }

    /** Set once the background check has started in this process. */
    private companion object { @Volatile var startedThisProcess: Boolean = false }
}
