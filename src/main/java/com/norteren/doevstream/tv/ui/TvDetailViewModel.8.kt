package com.norteren.doevstream.tv.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.WatchPositionEntity
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.StreamObject
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.ResumePositionResolver
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.util.UiText
import com.norteren.doevstream.feature.settings.TraktRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TvDetailViewModel(
    private val resumePositionResolver: ResumePositionResolver,
    private val traktRepository: TraktRepository,
    private val traktWatchedRepository: TraktWatchedRepository,
    internal val appPreferences: AppPreferences,
    private val authRepo: AuthRepository,
) : ViewModel() {

    private var candidateExtractionJob: Job? = null
    private var isAdultContent: Boolean = false
    private var lastPanelChip: AddonChip? = null
    private var lastPanelEpisode: Episode? = null
    private var trailerExtractionJob: Job? = null

    internal lateinit var contentId: String
    internal val _state = MutableStateFlow(TvDetailState())
    val state: StateFlow<TvDetailState> = _state

    private val _toastEvent = MutableSharedFlow<UiText>(extraBufferCapacity = 1)

    fun resolveTrailerVideoId(meta: MetaFull) {
        // Cancel both running jobs before resetting the state, so an older extraction cannot write
        // its results over this new request.
        trailerExtractionJob?.cancel()
        candidateExtractionJob?.cancel()
        _state.update {
            it.copy(
                trailerCandidateYtIds = emptyList(),
                currentCandidateIndex = 0,
                trailerYtId = null,
                muxedStream = null,
            )
        }
        trailerExtractionJob = viewModelScope.launch {
            // TMDB trailer ids (IMDb ids only) come first, then the YouTube ids found in the meta.
            val ytIds = extractAllYtIds(meta)
            val tmdbIds = if (meta.id.startsWith("tt")) fetchAllTmdbTrailerIds(meta) else emptyList()
            // distinct() keeps the first occurrence, so TMDB ids stay ahead and an id found in
            // both sources is tried only once.
            val uniqueCandidates = (tmdbIds + ytIds).distinct()
            if (uniqueCandidates.isEmpty()) {
                // The toast is shown only when the user asked for the trailer; otherwise a missing
                // trailer stays silent.
                if (_state.value.trailerShowWhenReady) {
                    _state.update { it.copy(trailerLoading = false) }
                    _toastEvent.tryEmit(UiText(R.string.toast_no_trailer))
                }
                return@launch
            }
            _state.update { it.copy(
                trailerCandidateYtIds = uniqueCandidates,
                currentCandidateIndex = 0,
            ) }
            // Try candidates one by one until extraction succeeds.
            extractCurrentCandidate()
        }
    }

    fun retryAddonStreams() {
        // A remembered episode takes priority over the chip; if neither is set, nothing is
        // retried.
        val episode = lastPanelEpisode
        if (episode != null) {
            playEpisodeViaFirstAddon(episode)
            return
        }
        val chip = lastPanelChip
        if (chip != null) {
            openAddonStreams(chip)
        }
    }

    fun selectEpisode(ep: Episode?) {
        // Clear the previous resume position first so it is not shown for the new episode while
        // the lookup runs; a null episode only clears.
        _state.update { it.copy(selectedEpisode = ep, streamResumePositionMs = null) }
        if (ep != null) {
            viewModelScope.launch {
                val resume: WatchPositionEntity? = resumePositionResolver.resolve(ep.id)
                _state.update { it.copy(streamResumePositionMs = resume) }
            }
        }
    }

    fun selectSeason(season: Int) {
        val panel = _state.value.activePanel
        // Season changes are ignored unless the episodes panel is open.
        if (panel is PanelContent.EpisodesPanel) {
            _state.update { it.copy(activePanel = panel.copy(selectedSeason = season)) }
        }
    }

    fun selectStream(stream: StreamObject) {
        _state.update { it.copy(selectedStream = stream) }
    }

    fun setAdultMode(value: Boolean) {
        isAdultContent = value
    }

    // Updates the watched set optimistically, then stores the change and syncs it to Trakt.
    fun toggleEpisodeWatched(ep: Episode) {
        viewModelScope.launch {
            val cid = contentId
            // Only IMDb ids are synced; for other ids, or with no signed-in user or no active
            // profile, the watched state is left unchanged.
            if (!cid.startsWith("tt")) return@launch
            val userId = authRepo.getCurrentUserId() ?: return@launch
            val profileId = appPreferences.activeProfileId.first() ?: return@launch
            val key = EpisodeKey(ep.season, ep.episode)
            // The toggle direction comes from the current state, so a watched episode is removed
            // and an unwatched one is added.
            val alreadyWatched = _state.value.watchedEpisodes.contains(key)
            val now = isoNow()

            // Optimistic update
            val nextWatched = if (alreadyWatched) _state.value.watchedEpisodes - key else _state.value.watchedEpisodes + key
            // Per-season progress is rebuilt from the whole set so both fields stay consistent.
            _state.update { it.copy(watchedEpisodes = nextWatched, watchedEpisodesPerSeason = recomputeSeasonProgress(nextWatched)) }

            if (!alreadyWatched) {
                traktWatchedRepository.addEpisode(userId, profileId, cid, ep.season, ep.episode, now)
                traktRepository.markEpisodeWatched(cid, ep.season, ep.episode, now)
            } else {
                traktWatchedRepository.removeEpisode(profileId, cid, ep.season, ep.episode)
                traktRepository.unmarkEpisodeWatched(cid, ep.season, ep.episode)
            }
        }
    }

}
