package com.norteren.doevstream.feature.home

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Restarts the Trakt sync for the active profile whenever the enabled flag or the profile changes. */
internal class TraktSyncCollector<T>(
    private val viewModel: HomeViewModel,
) : FlowCollector<Pair<Boolean, String?>> {
    private var markerJob: Job? = null

    override suspend fun emit(value: Pair<Boolean, String?>) {
        val (enabled, pid) = value
        // The previous profile's loop is cancelled before the lists are emptied, so the switch
        // starts from empty data.
        viewModel.traktSyncJob?.cancel()
        markerJob?.cancel()
        viewModel._hiddenShowIds.value = emptySet()
        viewModel._allTraktHistory.value = emptyList()
        viewModel._upcomingMovies.value = emptyList()
        viewModel._upcomingShows.value = emptyList()
        // Disabled or no profile: the lists stay empty and no loop runs.
        if (enabled && pid != null) {
            // Marker data (watched episodes + hidden ids) loaded once per profile.
            markerJob = viewModel.viewModelScope.launch {
                viewModel._traktWatchedEpisodes.value =
                    viewModel.traktWatchedRepository.getAllWatchedEpisodes(pid)
                // Fetch Trakt-hidden (dropped) show imdb ids; skipped without a token.
                val token = viewModel.appPreferences.traktAccessTokenFor(pid).first()
                if (token.isNullOrBlank()) return@launch
                // A failed fetch leaves an empty set instead of failing the launch.
                viewModel._hiddenShowIds.value = runCatching {
                    viewModel.traktService.getHiddenDropped()
                        .mapNotNull { it.show?.ids?.imdb }.toSet()
                }.getOrElse { if (it is CancellationException) throw it; emptySet() }
            }
            // Periodic Trakt sync every 10 minutes. Pause the loop while a video is playing.
            viewModel.traktSyncJob = viewModel.viewModelScope.launch {
                // The first sync runs at once, before any delay.
                viewModel.syncFromTrakt(pid)
                while (true) {
                    // 10 × 60,000 ms = 600,000 ms between syncs.
                    kotlinx.coroutines.delay(10 * 60_000L)
                    // Wait until the player is closed before syncing again.
                    viewModel.playbackSignals.playerOpen.first { !it }
                    // Also hold off while the app is in the background.
                    ProcessLifecycleOwner.get().lifecycle.currentStateFlow
                        .first { it.isAtLeast(Lifecycle.State.STARTED) }
                    // Reached only when the player is closed and the app is at least STARTED. Each
                    // wait returns at once if its condition already holds.
                    viewModel.syncFromTrakt(pid)
                }
            }
        }
    }
}
