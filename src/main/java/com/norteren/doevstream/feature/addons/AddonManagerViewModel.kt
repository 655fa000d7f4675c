/*
 * Holds the add-on manager's UI state and turns its actions into repository calls. Installs and
 * removals also push a change to the sync repository under the active profile. At construction the
 * view model starts the sync coordinator and collects repository.getAll(), so the add-on list in
 * the state follows the repository and is never edited by hand after an action. Sync failures are
 * only logged and never reach the UI state.
 */
package com.norteren.doevstream.feature.addons

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.AddonSyncRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.util.AppStrings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What the add-on manager shows: the profile's add-ons and the install field. */
data class AddonManagerUiState(
    val addons: List<AddonEntity> = emptyList(),
    val installUrl: String = "",
    val isInstalling: Boolean = false,
    val error: String? = null,
    val lastInstalled: String? = null,
)

/**
 * Lists the active profile's add-ons; installs one from a URL (`stremio://` too), turns add-ons on
 * and off, moves them and removes them. Each change is also put on the server for the profile.
 */
class AddonManagerViewModel(
    private val appContext: Context,
    private val repository: AddonRepository,
    private val syncRepo: AddonSyncRepository,
    private val appPreferences: AppPreferences,
    syncCoordinator: AddonSyncCoordinator,
) : ViewModel() {

    /**
     * Every change goes through update with copy, so concurrent writers each replace the whole
     * state atomically.
     */
    private val _state = MutableStateFlow(AddonManagerUiState())
    val state: StateFlow<AddonManagerUiState> = _state.asStateFlow()

    init {
        syncCoordinator.start()
        // The collection lasts until viewModelScope is cancelled. Each emission replaces only
        // addons, leaving the install field and the error as they are.
        viewModelScope.launch {
            repository.getAll().collect { list -> _state.update { it.copy(addons = list) } }
        }
    }

    fun onInstallUrlChange(url: String) {
        _state.update { it.copy(installUrl = url, error = null) }
    }

    fun installAddon() {
        val url = _state.value.installUrl.trim()
        if (url.isBlank() || _state.value.isInstalling) return
        // isInstalling is set before the coroutine starts, so a second call right after this one
        // returns at the guard above.
        _state.update { it.copy(isInstalling = true, error = null) }
        viewModelScope.launch {
            repository.install(url)
                .onSuccess { manifest ->
                    _state.update { it.copy(isInstalling = false, installUrl = "", lastInstalled = manifest.name) }
                    // The UI state is already final here, so an install without an active profile
                    // still succeeds locally, just with no push.
                    val profileId = appPreferences.activeProfileId.first() ?: return@onSuccess
                    // sortOrder is read back from the stored row after the install; if getById
                    // finds nothing, 0 is pushed.
                    val stored = repository.getById(manifest.id)
                    syncRepo.pushAddon(
                        profileId = profileId,
                        manifestUrl = url,
                        name = manifest.name,
                        version = manifest.version,
                        enabled = true,
                        sortOrder = stored?.sortOrder ?: 0,
                    ).onFailure { SafeLog.d("AddonManager", "Sync push failed: ${it.message}") }
                }
                .onFailure { e ->
                    SafeLog.w("AddonManager", "Install failed for $url: ${e.message}")
                    // The user sees only a localized message built from the application context;
                    // the exception text goes to the log.
                    _state.update {
                        it.copy(isInstalling = false, error = AppStrings.get(appContext, R.string.addon_install_failed))
                    }
                }
        }
    }

    /**
     * This writes only to the repository, and the change reaches the screen through the getAll
     * collection.
     */
    fun toggleEnabled(id: String, enabled: Boolean) {
        viewModelScope.launch { repository.setEnabled(id, enabled) }
    }

    /** Moves the add-on [delta] places (-1 up, +1 down) by swapping with its neighbour. */
    fun move(id: String, delta: Int) {
        viewModelScope.launch {
            // Takes a fresh snapshot of the repository's order rather than the UI's copy. For the
            // list [a, b, c], move(c, -1) gives from = 2 and to = 1, so c swaps sort order with b.
            val list = repository.getAll().first()
            val from = list.indexOfFirst { it.id == id }
            val to = from + delta
            // An unknown id gives from = -1, and a move past either end leaves to out of range; in
            // both cases nothing happens.
            if (from < 0 || to !in list.indices) return@launch
            repository.swapSortOrder(id, list[to].id)
        }
    }

    fun removeAddon(id: String) {
        viewModelScope.launch {
            // The built-in check uses the stored row, not the entity the UI passed, so the refusal
            // holds whatever the screen shows.
            val addon = repository.getById(id) ?: return@launch
            if (addon.isBuiltIn) return@launch
            repository.remove(id)
            // The local removal has already happened, so without an active profile the add-on is
            // removed only on this device.
            val profileId = appPreferences.activeProfileId.first() ?: return@launch
            // The server entry is identified by the manifestUrl read before the local removal.
            syncRepo.removeAddon(profileId, addon.manifestUrl)
                .onFailure { SafeLog.d("AddonManager", "Sync remove failed: ${it.message}") }
        }
    }
}
