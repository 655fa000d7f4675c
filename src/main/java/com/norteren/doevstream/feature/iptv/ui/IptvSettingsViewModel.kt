/*
 * Connects a settings screen to the IPTV repository. It exposes playlist, busy and message state,
 * and runs each user action in viewModelScope. Add, refresh and extra-EPG updates put a failure
 * reason into message, or null when the result is not Failed. Add and remove then reschedule the
 * background refresh. That schedule depends on whether any playlist is left.
 */
package com.norteren.doevstream.feature.iptv.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.feature.iptv.data.IptvRepository
import com.norteren.doevstream.feature.iptv.data.PlaylistInput
import com.norteren.doevstream.feature.iptv.data.RefreshResult
import com.norteren.doevstream.feature.iptv.work.IptvRefreshWorker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class IptvSettingsViewModel(
    private val context: Context,
    private val repo: IptvRepository,
) : ViewModel() {

    /**
     * Eager sharing starts collecting at construction, so the list is filled before any screen
     * subscribes.
     */
    val playlists = repo.playlists
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val busy: StateFlow<Set<String>> = repo.busy

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    private val _adding = MutableStateFlow(false)
    val adding: StateFlow<Boolean> = _adding.asStateFlow()

    /**
     * The private "iptv_ui" preferences hold only the one-time notice flag.
     */
    private val ui = context.getSharedPreferences("iptv_ui", Context.MODE_PRIVATE)

    fun noticeSeen(): Boolean = ui.getBoolean("notice_seen", false)
    fun markNoticeSeen() = ui.edit().putBoolean("notice_seen", true).apply()

    fun clearMessage() { _message.value = null }

    /**
     * onDone receives true only for RefreshResult.Ok, so a result that is neither Ok nor Failed
     * reports false with no message.
     */
    fun add(input: PlaylistInput, onDone: (Boolean) -> Unit) = viewModelScope.launch {
        _adding.value = true
        _message.value = null
        // Only the second element of the pair returned by add is used.
        val res = repo.add(input).second
        _adding.value = false
        _message.value = when (res) { is RefreshResult.Failed -> res.reason; else -> null }
        // Rescheduling happens before onDone, whatever the result.
        reschedule()
        onDone(res is RefreshResult.Ok)
    }

    fun refresh(id: String) = viewModelScope.launch {
        val res = repo.refresh(id, force = true)
        _message.value = when (res) { is RefreshResult.Failed -> res.reason; else -> null }
    }

    fun remove(id: String) = viewModelScope.launch {
        repo.remove(id)
        reschedule()
    }

    fun rename(id: String, name: String) = viewModelScope.launch { repo.rename(id, name) }

    fun extraEpg(id: String): List<String> = repo.extraEpgUrls(id)

    fun setExtraEpg(id: String, urls: List<String>) = viewModelScope.launch {
        val res = repo.setExtraEpgUrls(id, urls)
        _message.value = when (res) { is RefreshResult.Failed -> res.reason; else -> null }
    }

    /** Replanifie la synchro selon la présence de playlists. */
    private suspend fun reschedule() {
        // Passes true when the DAO reports at least one playlist, so removing the last one passes
        // false.
        IptvRefreshWorker.schedule(context, repo.dao.playlistsNow().isNotEmpty())
    }
}
