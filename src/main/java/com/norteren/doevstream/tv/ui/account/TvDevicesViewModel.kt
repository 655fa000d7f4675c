/*
 * Loads the account's device list once the auth session has settled and shows it as a UiState.
 * Device removal has its own RemoveState, so a removal's progress or error never replaces the
 * list. load runs when the model is created and again on retry, cancelling any earlier load first.
 * A successful removal edits the loaded list in place instead of reloading it, and a failed one
 * leaves the list as it was.
 */
package com.norteren.doevstream.tv.ui.account

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.DeviceRepository
import com.norteren.doevstream.core.supabase.RemoteDevice
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The account's signed-in devices, this one marked, and the removal of another. */
class TvDevicesViewModel(
    private val appContext: Context,
    private val deviceRepository: DeviceRepository,
    private val appPreferences: AppPreferences,
    private val authRepo: AuthRepository,
) : ViewModel() {

    /**
     * Empty is used only when the fetch succeeds with no devices, and Error only when the fetch
     * fails. In Loaded, currentDeviceId is null when the local id could not be read, so no row
     * matches it.
     */
    sealed class UiState {
        object Loading : UiState()
        object Empty : UiState()
        object Error : UiState()
        data class Loaded(val devices: List<RemoteDevice>, val currentDeviceId: String?) : UiState()
    }

    /**
     * Error stays set until resetRemoveError is called or the next removeDevice call moves it to
     * Removing.
     */
    sealed class RemoveState {
        object Idle : RemoveState()
        object Removing : RemoveState()
        object Error : RemoveState()
    }

    private val _uiState = MutableStateFlow<UiState>(UiState.Loading)
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    private val _removeState = MutableStateFlow<RemoveState>(RemoveState.Idle)
    val removeState: StateFlow<RemoveState> = _removeState.asStateFlow()

    /**
     * Kept so that retry can cancel a load that may still be waiting for the session to settle.
     */
    private var loadJob: Job? = null

    init {
        load()
    }

    private fun load() {
        loadJob?.cancel()
        _uiState.value = UiState.Loading
        loadJob = viewModelScope.launch {
            // The list needs the signed-in user; a restored session may still be loading.
            authRepo.sessionFlow.first { it !is SessionStatus.Initializing }
            // If reading or creating the local id fails, the list still loads and only the
            // current-device mark is lost.
            val currentId = runCatching { appPreferences.getOrCreateDeviceId() }.getOrNull()
            deviceRepository.list()
                .onSuccess { devices ->
                    _uiState.value = if (devices.isEmpty()) UiState.Empty else UiState.Loaded(devices, currentId)
                }
                .onFailure { _uiState.value = UiState.Error }
        }
    }

    fun retry() = load()

    fun removeDevice(deviceId: String) {
        // A second tap while a delete is still running is ignored.
        if (_removeState.value is RemoveState.Removing) return
        _removeState.value = RemoveState.Removing
        viewModelScope.launch {
            deviceRepository.delete(deviceId)
                .onSuccess {
                    // Drop the row at once; a reload would flash the loading state.
                    val s = _uiState.value
                    // If the list is not Loaded, for example while a retry is loading, it is left
                    // alone and that load fetches the updated list.
                    if (s is UiState.Loaded) {
                        val left = s.devices.filter { it.deviceId != deviceId }
                        // With two devices, removing one leaves a one-row Loaded. Removing the
                        // last one gives an empty list, which switches to Empty.
                        _uiState.value = if (left.isEmpty()) UiState.Empty else s.copy(devices = left)
                    }
                    _removeState.value = RemoveState.Idle
                }
                .onFailure { _removeState.value = RemoveState.Error }
        }
    }

    fun resetRemoveError() {
        _removeState.value = RemoveState.Idle
    }
}
