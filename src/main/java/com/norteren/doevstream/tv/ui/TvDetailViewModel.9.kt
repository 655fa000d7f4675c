package com.norteren.doevstream.tv.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.feature.settings.TraktRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TvDetailViewModel @Inject constructor(
    private val myListRepository: MyListRepository,
    private val appPreferences: AppPreferences,
    private val traktRepository: TraktRepository,
    private val traktWatchedRepository: TraktWatchedRepository,
    private val authRepo: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(TvDetailState())
    val state: StateFlow<TvDetailState> = _state.asStateFlow()

    private var contentType: String = ""
    private var contentId: String = ""

    data class AddonChip(
        val id: String,
        val name: String,
        val logo: String?,
        val manifestUrl: String,
        val isAdult: Boolean = false,
    )

    fun toggleMyList(meta: MetaFull) {
        viewModelScope.launch {
            // A null or blank token skips every Trakt call.
            val inTrakt = !appPreferences.activeTraktAccessToken.first().isNullOrBlank()
            val profileId = appPreferences.activeProfileId.first()
            val inList = _state.value.isInMyList
            if (!inList) {
                myListRepository.add(
                    MyListEntity(
                        id = contentId,
                        type = contentType,
                        title = meta.name,
                        poster = meta.poster,
                        background = meta.background,
                        genres = meta.genres?.joinToString(","),
                        year = meta.year,
                    )
                )
                // State flips before the Trakt call so the UI responds even while that call
                // suspends.
                _state.update { it.copy(isInMyList = true) }
                if (inTrakt) {
                    traktRepository.addToWatchlist(contentType, contentId)
                }
                // Runs as a child coroutine, so the toggle does not wait for the sync, and only
                // when signed in with an active profile.
                if (authRepo.getCurrentUserId() != null && profileId != null) launch { syncMyListEntry(profileId, meta) }
            } else {
                myListRepository.remove(contentId)
                _state.update { it.copy(isInMyList = false) }
                if (inTrakt) {
                    traktRepository.removeFromWatchlist(contentType, contentId)
                }
                if (authRepo.getCurrentUserId() != null && profileId != null) launch { syncProfileMyList(profileId) }
            }
        }
    }

    fun toggleSeasonWatched(season: Int) {
        viewModelScope.launch {
            // Copied once so every write in this coroutine uses the same id, even if the field
            // changes while it suspends.
            val contentId = contentId
            // Ids without the "tt" prefix leave watched state untouched.
            if (!contentId.startsWith("tt")) return@launch
            val userId = authRepo.getCurrentUserId() ?: return@launch
            val profileId = appPreferences.activeProfileId.first() ?: return@launch
            val panel = _state.value.activePanel as? PanelContent.EpisodesPanel ?: return@launch
            val episodes = panel.allVideos.filter { it.season == season }
            if (episodes.isEmpty()) return@launch

            val progress = _state.value.seasonProgress[season]
            // A season with no recorded progress, or with some episodes unwatched (e.g. 8 of 10),
            // gets all its episodes marked; only a fully watched one is unmarked.
            val shouldMarkWatched = progress == null || progress.watched < progress.total
            val episodeNumbers = episodes.map { it.episode }
            // One timestamp is shared by both writes so the two stores record the same time.
            val watchedAt = isoNow()

            // Optimistic update
            val newEpisodes = episodes.map { EpisodeKey(it.season, it.episode) }
            val updatedWatched = if (shouldMarkWatched) {
                _state.value.watchedEpisodes + newEpisodes
            } else {
                _state.value.watchedEpisodes - newEpisodes.toSet()
            }
            _state.update {
                // Progress is rebuilt from the whole watched set, so the counts always match the
                // episode keys.
                it.copy(watchedEpisodes = updatedWatched, seasonProgress = recomputeSeasonProgress(updatedWatched))
            }

            if (!shouldMarkWatched) {
                traktWatchedRepository.removeSeason(profileId, contentId, season)
                traktRepository.unmarkSeasonWatched(contentId, season, episodeNumbers)
            } else {
                traktWatchedRepository.addEpisodes(
                    userId, profileId, contentId, season, episodeNumbers, watchedAt
                )
                traktRepository.markSeasonWatched(contentId, season, episodeNumbers, watchedAt)
            }
        }
    }

}
