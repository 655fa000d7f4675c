/*
 * Drives an addon install screen for the manifest URL in the saved-state key "url". On creation it
 * fetches a manifest preview and publishes progress through one state flow. When the user
 * confirms, it installs the addon and then tries to push the addon to sync for the active profile.
 */
package com.norteren.doevstream.feature.addons

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.supabase.AddonSyncRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.util.AppStrings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class InstallAddonViewModel(
    private val appContext: Context,
    savedStateHandle: SavedStateHandle,
    private val repository: AddonRepository,
    private val syncRepo: AddonSyncRepository,
    private val appPreferences: AppPreferences
) : ViewModel() {

    /**
     * Read once at construction, so the preview fetch and the install both use this same URL.
     */
    private val manifestUrl: String = savedStateHandle["url"] ?: ""

    /**
     * Loading leads to Preview or Error, and install moves through Installing to Success or Error.
     */
    sealed class State {
        object Loading : State()
        data class Preview(val manifest: AddonManifest) : State()
        data class Error(val message: String) : State()
        object Installing : State()
        data class Success(val name: String) : State()
    }

    private val _state = MutableStateFlow<State>(State.Loading)
    val state: StateFlow<State> = _state

    /**
     * The preview fetch starts as soon as the view model is created, so the screen needs no
     * explicit trigger.
     */
    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            _state.value = State.Loading
            repository.fetchManifestPreview(manifestUrl)
                .onSuccess { _state.value = State.Preview(it) }
                .onFailure { _state.value = State.Error(AppStrings.get(appContext, R.string.addon_manifest_error)) }
        }
    }

    fun install() {
        viewModelScope.launch {
            _state.value = State.Installing
            // Only one of the two handlers runs on the returned Result, so the order of onFailure
            // and onSuccess does not matter.
            repository.install(manifestUrl)
                .onFailure { _state.value = State.Error(AppStrings.get(appContext, R.string.addon_install_failed)) }
                .onSuccess { manifest ->
                    val profileId = appPreferences.activeProfileId.first()
                    // Sync is skipped when no profile is active, and a failed push is only logged,
                    // so the install still ends in Success.
                    if (profileId != null) {
                        val existing = repository.getById(manifest.id)
                        syncRepo.pushAddon(
                            profileId = profileId,
                            manifestUrl = manifestUrl,
                            name = manifest.name,
                            version = manifest.version,
                            enabled = true,
                            sortOrder = existing?.sortOrder ?: 0
                        ).onFailure { SafeLog.d("AddonInstall", "Sync push failed: ${it.message}") }
                    }
                    _state.value = State.Success(manifest.name)
                }
        }
    }

    /**
     * Reruns the preview fetch from Loading, not the install.
     */
    fun retry() = load()
}
