package com.norteren.doevstream.tv.ui.auth

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.supabase.DevicePairingRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the device-pairing polling loop:
 *
 * - holds a pairing token + the displayed code,
 * - polls the repository with its own backoff delays,
 * - pauses polling while the screen is not visible (backgrounded),
 * - expires after 10 min,
 * - surfaces the resolved session or an "expired" state,
 * - and tracks deep-link import failures as observable state.
 */
class TvPairingViewModel(
    private val appContext: Context,
    private val repo: DevicePairingRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(PairingState())
    val state: StateFlow<PairingState> = _state

    private var pairingJob: Job? = null

    /** True while the screen is visible; polling pauses otherwise. */
    private val screenVisible = MutableStateFlow(true)

    init {
        startPairing()
    }

    /** Whether we should fall back to a locally generated, preview-only code. */
    private fun codePreview(): Boolean = false

    /** Best-effort human device name (`settings.global device_name`, else maker and model). */
    private fun deviceName(): String {
        runCatching {
            val named = Settings.Global.getString(appContext.contentResolver, "device_name")
            if (!named.isNullOrBlank()) return named
        }
        val maker = Build.MANUFACTURER?.replaceFirstChar { it.uppercase() } ?: ""
        val model = Build.MODEL ?: ""
        // Avoids repeating the maker when the model already begins with it; an empty maker also
        // takes this branch.
        return if (model.startsWith(maker, ignoreCase = true)) model else "$maker $model".trim()
    }

    /**
     * Start (or restart) the pairing flow and its polling loop.
     */
    fun startPairing() {
        // Cancel the previous loop before resetting state so it can't write its token or session
        // into the new flow.
        pairingJob?.cancel()
        _state.update { PairingState() }
        pairingJob = viewModelScope.launch {
            runCatching {
                val handle = repo.createPairing(deviceName())
                val code = handle.userCode ?: if (codePreview()) DevicePairingRepository.generateUserCode() else null
                _state.update { it.copy(token = handle.token, userCode = code) }
                pollLoop(handle.token)
            }.onFailure {
                // Rethrow cancellation so a restart really stops this job; otherwise runCatching
                // would swallow it and report it as an import error.
                if (it is CancellationException) throw it
                _state.update { s -> s.copy(importError = it.message) }
            }
        }
    }

    private suspend fun pollLoop(token: String) {
        val started = System.currentTimeMillis()
        fun elapsed(): Long = System.currentTimeMillis() - started
        // Settle before the first poll.
        if (elapsed() < 10 * 60_000L) delay(DevicePairingRepository.pairingPollDelayMs(elapsed()))
        while (true) {
            // Pause while the app is backgrounded.
            if (!screenVisible.value) screenVisible.first { it }
            // Expiry is measured on the wall clock from loop start, so time spent paused in the
            // background still counts toward the 600,000 ms limit.
            if (elapsed() >= 10 * 60_000L) break
            val result = repo.pollPairing(token)
            if (result != null) {
                _state.update { it.copy(session = result) }
                // Returning here skips the expired flag below.
                return
            }
            // Check again after the poll so no delay is started once the window has already run
            // out.
            if (elapsed() >= 10 * 60_000L) break
            delay(DevicePairingRepository.pairingPollDelayMs(elapsed()))
        }
        _state.update { it.copy(expired = true) }
    }

    /** Pause/resume polling with the screen's visibility. */
    fun setScreenVisible(visible: Boolean) {
        screenVisible.value = visible
    }

    /** Surface a deep-link import failure and clear any resolved session. */
    fun onImportFailed(message: String) {
        _state.update { it.copy(session = null, importError = message) }
    }
}
