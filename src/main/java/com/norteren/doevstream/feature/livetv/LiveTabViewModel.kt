package com.norteren.doevstream.feature.livetv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** Drives the top-level Live tab's visibility: shown only when the setting is on
 *  and the active profile is not a kids profile.
 */
class LiveTabViewModel(
    prefs: AppPreferences,
    profiles: WatchProfileRepository,
) : ViewModel() {

    val showLiveTvTab: StateFlow<Boolean> = combine(
        prefs.showLiveTvTab,
        prefs.activeProfileId,
        profiles.observeAll(),
    ) { showLiveTv, activeId, profilesList ->
        val isKids = profilesList.find { it.id == activeId }?.isKids ?: false

        showLiveTv && !isKids
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

}
