package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.api.buildStreamUrl
import com.norteren.doevstream.core.network.api.fetchEpisodeHint
import com.norteren.doevstream.core.network.api.fetchMovieHint
import com.norteren.doevstream.core.network.api.fetchStreamsWithRetry
import com.norteren.doevstream.core.network.api.streamSanityPenalty
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.model.TmdbCastMember
import com.norteren.doevstream.core.network.model.WatchProvider
import com.norteren.doevstream.core.network.rank.StreamRanking
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.MyListSyncRepository
import com.norteren.doevstream.core.supabase.ResumePositionResolver
import com.norteren.doevstream.core.supabase.TrailerFailureRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.util.UiText
import com.norteren.doevstream.feature.addons.AddonRepository
import com.norteren.doevstream.feature.settings.TraktRepository
import com.norteren.doevstream.tv.trailer.TrailerExtractor
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

class TvDetailViewModel(
    private val profileScopedAddons : ProfileScopedAddons,
    private val resumePositionResolver  : ResumePositionResolver,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val myListRepository      : MyListRepository,
    val         service               : StremioAddonService,
    val         tmdbService           : TmdbService,
    val         gson                  : Gson,
    private val traktRepository       : TraktRepository,
    private val traktWatchedRepository: TraktWatchedRepository,
    val         appPreferences        : AppPreferences,
    private val trailerExtractor      : TrailerExtractor,
    val         myListSyncRepo        : MyListSyncRepository,
    private val authRepo              : AuthRepository,
    private val activeProfileLanguage : ActiveProfileLanguage,
    private val trailerFailureRepository  : TrailerFailureRepository,
    private val addonRepository       : AddonRepository,
    private val watchProfileRepository: WatchProfileRepository,
    val contentRatingRepository: ContentRatingRepository,
) : ViewModel() {

    private var candidateExtractionJob: Job? = null
    private var isAdultContent = false
    private var lastPanelChip: AddonChip? = null
    private var lastPanelEpisode: Episode? = null
    private var trailerExtractionJob: Job? = null
    private var watchHistoryJob: Job? = null

    val autoplayPreviews: StateFlow<Boolean> = appPreferences.autoplayPreviews
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * False when no profile matches the active id, e.g. before profiles load.
     */
    val isKids: StateFlow<Boolean> = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll(),
    ) { activeId, profiles -> profiles.firstOrNull { it.id == activeId }?.isKids == true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Falls back to KidsBand.A when the active profile is missing.
     */
    val kidsBand: StateFlow<KidsBand> = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll(),
    ) { activeId, profiles -> profiles.firstOrNull { it.id == activeId }?.kidsBand ?: KidsBand.A }
        .stateIn(viewModelScope, SharingStarted.Eagerly, KidsBand.A)

    private val _state = MutableStateFlow(TvDetailState())
    val state: StateFlow<TvDetailState> = _state

    /**
     * One buffer slot lets tryEmit succeed without suspending while a collector is still handling
     * the previous event.
     */
    private val _playEvent = MutableSharedFlow<StreamToPlay>(extraBufferCapacity = 1)
    val playEvent: SharedFlow<StreamToPlay> = _playEvent.asSharedFlow()

    private val _toastEvent = MutableSharedFlow<UiText>(extraBufferCapacity = 1)
    val toastEvent: SharedFlow<UiText> = _toastEvent.asSharedFlow()

    private var contentType = ""
    private var contentId = ""

    private val providerCache = HashMap<String, List<WatchProvider>>()
    private val tmdbIdCache = HashMap<String, Int>()
    private val castCache = HashMap<String, List<TmdbCastMember>>()
    private var cachedAllVideos: List<Episode> = emptyList()

    init {
        viewModelScope.launch {
            profileScopedAddons.enabledFlow().collect { addons ->
                _state.update { s ->
                    s.copy(streamAddons = addons.map { addon -> AddonChip(addon.name, addon.manifestUrl) })
                }
            }
        }
    }

    private fun autoLaunchInternal(
        type: String,
        videoId: String,
        title: String,
        poster: String,
        season: Int,
        episode: Int,
    ) {
        // Re-entry guard: the flag is set before the coroutine starts, so a second call while a
        // search runs returns at once instead of starting a parallel search.
        if (_state.value.isLoadingStream) return
        _state.update { it.copy(isLoadingStream = true) }
        viewModelScope.launch {
            // A snapshot is taken, so addon list changes during the search do not affect this
            // loop.
            var addons = _state.value.streamAddons
            if (isAdultContent) {
                // Stable sort: adult addons move to the front, and the user's order is kept within
                // each group.
                addons = addons.sortedByDescending { it.isAdult }
            }
            // Each hint is fetched only for its own content type; otherwise null goes to
            // streamSanityPenalty.
            val episodeHint = if (type == "series") fetchEpisodeHint(service, videoId) else null
            val movieHint = if (type == "movie") fetchMovieHint(service, videoId) else null
            val language = appPreferences.contentLanguage.first()
            val preferLanguage = appPreferences.preferLanguageStreams.first()

            // Try addons in order; the first one yielding a playable stream wins.
            for (chip in addons) {
                // A failing addon (bad URL, network error, unparsable reply) becomes null here, so
                // the loop moves on to the next addon instead of aborting the whole search.
                val ranked = runCatching {
                    // The stream endpoint is built from the manifest base, e.g.
                    // ".../manifest.json" becomes "..."; a URL without that suffix is used
                    // unchanged.
                    val url = buildStreamUrl(chip.manifestUrl.removeSuffix("/manifest.json"), type, videoId)
                    val result = fetchStreamsWithRetry(service, url, 2, 8000L)
                    StreamRanking.rankStreams(result.streamsOrEmpty(), language, preferLanguage)
                }.getOrNull()

                // Keep only streams the player can open: a direct url or a torrent info hash.
                val best = ranked
                    ?.filter { it.url != null || it.infoHash != null }
                    ?.sortedBy { streamSanityPenalty(it, videoId, title, episodeHint, movieHint) }
                    ?.firstOrNull()

                // The first addon with a usable stream ends the search; later addons are never
                // queried.
                if (best != null) {
                    _state.update {
                        it.copy(
                            errorMessage = null,
                            loadingMessage = null,
                            isLoadingStream = false,
                            selectedStream = best,
                        )
                    }
                    // tryEmit never suspends; with replay zero, the event reaches only collectors
                    // active at this moment.
                    _playEvent.tryEmit(StreamToPlay(best.url, best.infoHash, title, poster, season, episode))
                    return@launch
                }
            }

            // Reached only when no addon gave a stream with a url or info hash, so the loading
            // flag is cleared here.
            _state.update { it.copy(isLoadingStream = false) }
            _toastEvent.tryEmit(UiText(R.string.toast_no_streams))
        }
    }

}
