/*
 * Holds the TV detail screen's UI state in one StateFlow and sends one-shot play and toast events
 * through buffered shared flows. Call loadForContent first: it records the content type and id
 * that later stream lookups fall back on and clears per-content fields. It then starts coroutines
 * that fill in watch history, resume position, My List membership, watch providers and credit. The
 * trailer methods resolve a playable trailer URL along one of three paths, and they keep their job
 * references so that clearTrailerState or a new resolve cancels earlier work. The panel methods
 * open addon stream lists, load the streams in the background and apply them only if the same
 * panel is still showing.
 */
package com.norteren.doevstream.tv.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.entity.WatchPositionEntity
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.supabase.ResumePositionResolver
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.util.UiText
import com.norteren.doevstream.feature.addons.AddonRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Its dependencies are passed in through the constructor, and application also supplies the
 * settings container, the candidate and monitor collectors, and the context for trailer
 * extraction.
 */
class TvDetailViewModel(
    private val application: Application,
    private val resumePositionResolver: ResumePositionResolver,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val myListRepository: MyListRepository,
    private val addonRepository: AddonRepository,
) : ViewModel() {

    /**
     * openAddonStreams passes id to the stream lookup and moveAddon matches on it, so a chip left
     * with the default empty id can't be found by either.
     */
    data class AddonChip(
        val name: String,
        val logo: String,
        val streamCount: Int,
        val enabled: Boolean,
        val id: String = "",
    )

    /**
     * Because the class is sealed, the when in panelEpisode is exhaustive. Each variant carries
     * the episode it was opened for, or null when there is none.
     */
    sealed class PanelContent {
        data class Sources(
            val streams: List<StreamObj>,
            val episode: Episode?,
        ) : PanelContent()

        /**
         * openAddonStreams creates this with an empty stream list and isLoading true, then
         * replaces both once the lookup returns.
         */
        data class AddonStreams(
            val addonName: String,
            val addonLogo: String,
            val streams: List<StreamObj>,
            val isLoading: Boolean,
            val episode: Episode?,
        ) : PanelContent()

        data class ReorderAddons(
            val isSingleMode: Boolean = false,
            val episode: Episode?,
        ) : PanelContent()
    }

    /**
     * This is an immutable snapshot that is only changed through _state.update with copy, so
     * coroutines that each change different fields don't overwrite one another.
     */
    data class TvDetailState(
        val streamUrl: String? = null,
        val resumePositionMs: WatchPositionEntity? = null,
        val selectedEpisode: Episode? = null,
        val isInMyList: Boolean = false,
        val streamAddons: List<AddonChip> = emptyList(),
        val activePanel: PanelContent? = null,
        val errorMessage: UiText? = null,
        val isErrorFatal: Boolean = false,
        val needsTorrentClient: Boolean = false,
        val creditName: String? = null,
        val creditRole: String? = null,
        val creditImageUrl: String? = null,
        val trailerStreamUrl: String? = null,
        val trailerQualityLabel: String? = null,
        val showTrailerFullscreen: Boolean = false,
        val isLoadingTrailer: Boolean = false,
        val isTrailerPlaying: Boolean = false,
        val trailerCandidates: List<TrailerCandidate> = emptyList(),
        val reorderHintKey: Int = 0,
        val reorderHintAddonName: String = "",
        val selectedCandidateIndex: Int = 0,
        val watchProviders: List<Any> = emptyList(),
    )

    private val _state = MutableStateFlow(TvDetailState())
    val state: StateFlow<TvDetailState> = _state.asStateFlow()

    // Autoplay preference, collected for the ViewModel's lifetime.
    val autoplayPreviews: StateFlow<Boolean> =
        application.container.settingsRepository.autoplayPreviews
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    // Navigation target for the action row's primary CTA.
    private val _playEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * A buffer of one lets tryEmit succeed from non-suspending code while a collector is busy.
     * With replay at zero, an event emitted when nothing is collecting is dropped.
     */
    val playEvent = _playEvent.asSharedFlow()

    // One-shot affordance events (e.g. reorder-mode discoverability toast).
    private val _toastEvent = MutableSharedFlow<UiText>(extraBufferCapacity = 1)
    val toastEvent: SharedFlow<UiText> = _toastEvent.asSharedFlow()

    /**
     * Both stay empty until loadForContent sets them. openAddonStreams uses contentId as the
     * stream id when the panel has no episode.
     */
    internal var contentType: String = ""
    internal var contentId: String = ""

    // Last episode list passed to cacheEpisodeList.
    private var cachedAllVideos: List<Episode>? = null

    // Collects the watch history entry of the current content.
    private var watchHistoryJob: Job? = null

    /**
     * Holds the coroutine of the current trailer resolve. launchTrailerFullscreen checks isActive
     * so it doesn't start a second resolve, and resolveTrailerVideoId cancels it before starting
     * over.
     */
    private var trailerExtractionJob: Job? = null

    // Background job collecting trailer candidates.
    // Cancelled alongside trailerExtractionJob in clearTrailerState().
    private var candidateExtractionJob: Job? = null

    // Parameters of the last opened panel.
    private var lastPanelChip: AddonChip? = null
    /**
     * openAddonStreams records the chip here and resets this to null instead of storing the
     * panel's episode.
     */
    private var lastPanelEpisode: Episode? = null

    fun loadForContent(type: String, id: String) {
        contentType = type
        contentId = id
        // Reset transient UI state that must not survive across contents.
        _state.update { it.copy(streamUrl = null, streamAddons = emptyList(), selectedEpisode = null, creditName = null, creditRole = null, creditImageUrl = null, watchProviders = emptyList()) }
        // Cancelling the old collector stops history updates for the previous id from overwriting
        // streamUrl for the new content.
        watchHistoryJob?.cancel()
        watchHistoryJob = viewModelScope.launch {
            // A null entry, or one with no videoUrl, keeps the current streamUrl. An entry with a
            // videoUrl replaces it.
            watchHistoryRepository.getByIdFlow(id).collect { entry ->
                _state.update { current ->
                    current.copy(streamUrl = entry?.videoUrl ?: current.streamUrl)
                }
            }
        }

        // Resume position and My List membership.
        viewModelScope.launch {
            // Because update is inline, both suspending lookups run inside its lambda. They run
            // again if another coroutine changes the state before the compare-and-set succeeds.
            _state.update { current ->
                current.copy(resumePositionMs = resumePositionResolver.resolve(id, isMovie = type == "movie"), isInMyList = myListRepository.getById(id) != null)
            }
        }
        // Only fetch streaming providers for IMDb IDs
        if (id.startsWith("tt")) {
            viewModelScope.launch { loadWatchProviders(id, type) }
        }
        // Unlike the provider lookup, the credit load runs whatever the id's prefix is.
        loadCredit(type, id)
    }

    fun cacheEpisodeList(videos: List<Episode>) {
        // The watched-state load runs in its own coroutine, so this returns before that work
        // finishes.
        cachedAllVideos = videos
        viewModelScope.launch { loadWatchedState(videos) }
    }

    /**
     * Both jobs are cancelled before the fields are cleared, so a late extraction result can't
     * bring back a trailer URL. isTrailerPlaying is left as it is.
     */
    fun clearTrailerState() {
        trailerExtractionJob?.cancel()
        trailerExtractionJob = null
        candidateExtractionJob?.cancel()
        candidateExtractionJob = null
        _state.update {
            it.copy(
                trailerStreamUrl = null,
                trailerQualityLabel = null,
                showTrailerFullscreen = false,
                isLoadingTrailer = false,
                trailerCandidates = emptyList(),
                selectedCandidateIndex = 0,
            )
        }
    }

    /**
     * If a URL is already resolved, the trailer shows at once. Otherwise this only marks loading,
     * and starts a resolve only when none is active, so repeated presses during extraction don't
     * restart it.
     */
    fun launchTrailerFullscreen(meta: MetaFull) {
        val existingUrl = _state.value.trailerStreamUrl
        if (existingUrl != null) {
            _state.update { it.copy(showTrailerFullscreen = true, isLoadingTrailer = false) }
            return
        }
        _state.update { it.copy(isLoadingTrailer = true) }
        val active = trailerExtractionJob?.isActive == true
        if (!active) resolveTrailerVideoId(meta)
    }

    fun dismissTrailerFullscreen() {
        _state.update { it.copy(showTrailerFullscreen = false, isLoadingTrailer = false) }
    }

    // Clears the resolved trailer once playback ends.
    fun onTrailerEnded() {
        // With the URL set back to null, the next launchTrailerFullscreen has to resolve a trailer
        // again.
        _state.update { it.copy(trailerStreamUrl = null, trailerQualityLabel = null) }
    }

    /**
     * The paths are tried in order: the first trailerStreams entry if it starts with http, then
     * trailerYouTubeUrl, then a search by name and year. Any earlier jobs are cancelled first.
     */
    fun resolveTrailerVideoId(meta: MetaFull) {
        trailerExtractionJob?.cancel()
        candidateExtractionJob?.cancel()
        _state.update { it.copy(isLoadingTrailer = true, trailerQualityLabel = null) }

        // Short-circuit A: use pre-loaded trailerStreams
        meta.trailerStreams?.firstOrNull()?.let { directUrl ->
            if (directUrl.startsWith("http")) {
                // A first trailerStreams entry that doesn't start with http skips this branch and
                // falls through to the YouTube or search path.
                trailerExtractionJob = viewModelScope.launch {
                    val application = application
                    val (resolvedUrl, qualityLabel) =
                        com.norteren.doevstream.feature.player.PlayableUrl.resolve(directUrl, application)
                    // The resolved quality may be null, and then trailerQualityLabel stays null.
                    val deliveredQuality = qualityLabel?.name
                    _state.update { current ->
                        current.copy(
                            trailerStreamUrl = resolvedUrl,
                            trailerQualityLabel = deliveredQuality,
                            isLoadingTrailer = false,
                        )
                    }
                }
                return
            }
        }

        // Short-circuit B: previously extracted YT watch URL — try direct first, fall through on failure
        meta.trailerYouTubeUrl?.let { ytUrl ->
            trailerExtractionJob = viewModelScope.launch {
            val application = application
                // Try direct extraction with best quality first
                TrailerExtractor.extractFromWatchUrl(application, ytUrl)
                    .onSuccess { stream ->
                        val qualityLabel = stream.qualityLabel
                        // On success the manifest URL and quality name are stored together, and
                        // loading ends.
                        _state.update { it.copy(trailerStreamUrl = stream.manifestUrl, trailerQualityLabel = qualityLabel.name, isLoadingTrailer = false) }
                    }
                    .onFailure { _state.update { it.copy(isLoadingTrailer = false) } }
            }
            // This returns whatever the outcome, so when extraction from the watch URL fails, only
            // isLoadingTrailer is cleared and the search path isn't tried.
            return
        }

        // The flag is read once, before launch, so changing the setting during an extraction
        // doesn't affect it.
        val progressiveFlag = SettingsFlagReadPort(application).trailerProgressiveSwitch()
        trailerExtractionJob = viewModelScope.launch {
            // Progressive path — background download for 'All' candidate collection.
            // HLS-default path (progressive=false, or candidateCollector null) skips
            // stream-download entirely: candidateExtractionJob stays null.
            val trailerExtractJob = launch {
            val application = application
            // Candidates are collected only when the progressive flag is set and a candidate
            // collector exists.
            if (progressiveFlag && application.candidateCollector != null) {
                candidateExtractionJob = launch {
                    val candidateResult = TrailerExtractor.extractAllCandidatesFromTrailerVideo(
                        application, meta.name, meta.year, videoId = null,
                    )
                    // On failure trailerCandidates keeps its previous value.
                    candidateResult.onSuccess { candidates ->
                        _state.update { it.copy(trailerCandidates = candidates) }
                    }
                }
            }

            // HLS extraction proceeds independently of the candidate job.
            // Waits up to 500ms for the autoplay preference before committing.
            val autoplay = withTimeoutOrNull(500) { autoplayPreviews.first { it != null } } ?: false
            // autoplayPreviews starts at true, so the wait above normally returns at once. The 500
            // ms timeout, which yields false, applies only if no value arrives. This extraction
            // runs after that wait, alongside the candidate job.
            TrailerExtractor.extractFromTrailerVideo(application, meta.name, meta.year, videoId = null)
                .onSuccess { stream ->
                    val qualityLabel = stream.qualityLabel
                    val qualityHeight = stream.qualityHeight
                    // Logging happens only when autoplay is on.
                    if (autoplay) Log.i("DEBUG_TRAILER", "evt=extract_done name=\"${meta.name}\" year=${meta.year} url=${stream.manifestUrl} quality=${qualityLabel?.name} height=${qualityHeight}px progressive=$progressiveFlag")
                    // The extract event is reported only when a monitor collector is present, and
                    // it is tagged with source "manual".
                    val monitorCollector = application.monitorCollector
                    monitorCollector?.emitExtract(
                        title = meta.name, year = meta.year, videoId = null,
                        quality = qualityLabel?.name, qualityHeight = qualityHeight,
                        elapsedMs = null, totalUrls = null, source = "manual",
                    )
                    // The two branches differ only in isTrailerPlaying, which takes the autoplay
                    // value.
                    if (autoplay) {
                        _state.update { it.copy(
                            trailerStreamUrl = stream.manifestUrl,
                            trailerQualityLabel = qualityLabel?.name,
                            isLoadingTrailer = false,
                            isTrailerPlaying = true,
                        ) }
                    } else {
                        _state.update { it.copy(
                            trailerStreamUrl = stream.manifestUrl,
                            trailerQualityLabel = qualityLabel?.name,
                            isLoadingTrailer = false,
                            isTrailerPlaying = false,
                        ) }
                    }
                }
                .onFailure { error ->
                    _state.update { it.copy(isLoadingTrailer = false, isTrailerPlaying = false) }
                }
            }
        }
    }

    // Persists the chosen trailer extraction mode.
    fun setExtractionMode(mode: ExtractionMode) {
        // The write runs in viewModelScope, so it is cancelled if the ViewModel is cleared before
        // it completes.
        viewModelScope.launch { application.container.settingsRepository.setExtractionMode(mode) }
    }

    // Cancel any in-flight candidate extraction.
    fun cancelCandidateExtraction() {
        // Candidates are written only on success, so cancelling early leaves trailerCandidates as
        // it was.
        candidateExtractionJob?.cancel()
        candidateExtractionJob = null
    }

    // Autoplay launches for movies (autoLaunchStream) and episodes (autoLaunchEpisode)
    // share autoLaunchInternal.

    fun autoLaunchStream(type: String, videoId: String, title: String, poster: String?, season: Int = 0, episode: Int = 0) {
        // Season and episode default to 0 when the caller gives none.
        autoLaunchInternal(
            type, videoId, title, poster,
            season, episode,
        )
    }

    fun autoLaunchEpisode(ep: Episode, seriesTitle: String, poster: String?) {
        // The type is fixed to "series", and the episode's own id is used as the video id.
        autoLaunchInternal("series", ep.id, seriesTitle, poster, ep.season, ep.episode)
    }

    fun closePanel() {
        // lastPanelChip and lastPanelEpisode are kept when the panel closes.
        _state.update { it.copy(activePanel = null) }
    }

    fun clearSelectedEpisode() {
        // The history collector in loadForContent can set streamUrl again on its next emission
        // with a videoUrl.
        _state.update { it.copy(streamUrl = null, selectedEpisode = null) }
    }

    fun openAddonStreams(chip: AddonChip) {
        // The episode is read before activePanel is replaced, so the new panel inherits the
        // episode of whatever panel was open, or null if none was.
        val episode = panelEpisode()
        lastPanelChip = chip
        lastPanelEpisode = null
        _state.update {
            it.copy(activePanel = PanelContent.AddonStreams(chip.name, chip.logo, emptyList(), true, episode))
        }
        // Loads the chip's streams and fills the open panel.
        viewModelScope.launch {
            // For example, with an episode open the lookup uses that episode's id. With none, it
            // uses contentId from loadForContent.
            val streams = addonRepository.getStreams(chip.id, contentType, episode?.id ?: contentId)
            _state.update { current ->
                val panel = current.activePanel
                // The name check drops a result that arrives after the panel closed or another
                // chip's panel opened, although a different chip with the same name would still
                // match.
                if (panel is PanelContent.AddonStreams && panel.addonName == chip.name) {
                    current.copy(activePanel = panel.copy(streams = streams, isLoading = false))
                } else {
                    current
                }
            }
        }
    }

    // Swaps the addon's sort order with its neighbour in the given direction.
    fun moveAddon(id: String, direction: Int) {
        // For example, with addons A, B and C, moveAddon(B.id, -1) gives srcIdx 1 and dstIdx 0 and
        // swaps B with A, while moveAddon(C.id, 1) gives dstIdx 3 and returns. streamAddons itself
        // isn't changed here.
        val current = _state.value.streamAddons
        val srcIdx = current.indexOfFirst { it.id == id }
        if (srcIdx < 0) return
        val dstIdx = srcIdx + direction
        if (dstIdx < 0 || dstIdx >= current.size) return
        viewModelScope.launch {
            addonRepository.swapSortOrder(id, current[dstIdx].id)
        }
    }

    /**
     * Returns the episode of the open panel, whichever variant it is, or null when no panel is
     * open.
     */
    private fun panelEpisode(): Episode? = _state.value.activePanel?.let { p ->
        when (p) {
            is PanelContent.Sources -> p.episode
            is PanelContent.AddonStreams -> p.episode
            is PanelContent.ReorderAddons -> p.episode
        }
    }

    // Shows the reorder hint toast.
    fun announceReorderStart(addonName: String) {
        // If a previous toast is still waiting in the one-slot buffer, tryEmit fails and this hint
        // is dropped.
        _toastEvent.tryEmit(UiText(R.string.toast_reorder_hint, listOf(addonName)))
    }

}
