package com.norteren.doevstream.feature.player

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.norteren.doevstream.core.database.PlaybackSignals
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.database.repository.PreferredStreamSourceRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.database.repository.WatchPositionRepository
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.network.api.buildStreamUrl
import com.norteren.doevstream.core.network.api.fetchStreamsWithRetry
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.rank.StreamRanking
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.ResumePositionResolver
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.feature.detail.PublicStreamingAddon
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One playback: the title being played, where to resume it, its progress (saved locally and
 * synced on exit), the next stream to try when the current one fails, and the controls' state.
 */
class PlayerViewModel(
    private val appContext: Context,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val watchPositionRepository: WatchPositionRepository,
    private val resumePositionResolver: ResumePositionResolver,
    private val traktService: TraktService,
    internal val appPreferences: AppPreferences,
    private val profileScopedAddons: ProfileScopedAddons,
    private val stremioService: StremioAddonService,
    private val gson: Gson,
    private val watchProgressSyncRepository: WatchProgressSyncRepository,
    private val authRepository: AuthRepository,
    private val traktWatchedRepository: TraktWatchedRepository,
    private val playbackSignals: PlaybackSignals,
    private val preferredStreamSourceRepository: PreferredStreamSourceRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(PlayerState())
    val state: StateFlow<PlayerState> = _state

    private val _finishSignal = Channel<Unit>(Channel.CONFLATED)
    /** Emits when the player should close (the title ended with nothing to play next). */
    val finishSignal: Flow<Unit> = _finishSignal.receiveAsFlow()

    private val _streamCandidates = Channel<StreamCandidate>(Channel.BUFFERED)
    /** The stream to switch to after the current one failed. */
    val streamCandidates: Flow<StreamCandidate> = _streamCandidates.receiveAsFlow()

    private val _nextEpisode = Channel<NextEpisodeEvent>(Channel.CONFLATED)
    /** The next episode to play now: chosen in the up-next prompt, or started at the end by autoplay. */
    val nextEpisode: Flow<NextEpisodeEvent> = _nextEpisode.receiveAsFlow()

    /** True once a title played to its end in this session. */
    var playbackFinished: Boolean = false
        private set

    /** How many titles (episodes) played to their end in this session. */
    var completedTitles: Int = 0
        private set

    /** The seek step of the double tap and of LEFT/RIGHT on the progress track, in seconds. */
    val seekStepSeconds: Flow<Int> get() = appPreferences.seekStepSeconds

    private var type = ""
    private var contentId = ""
    private var title = ""
    private var poster: String? = null
    private var season = 0
    private var episode = 0
    private var live = false
    private val candidates = ArrayDeque<StreamCandidate>()
    private val triedUrls = mutableSetOf<String>()
    private var upNextLookedUp = false
    private var upNextBeforeEndMs = 30_000L

    /** The id progress is kept under: the title id for a movie, "id:season:episode" for an episode. */
    val progressKey: String
        get() = if (type == "series" && season > 0) "$contentId:$season:$episode" else contentId

    fun start(
        type: String,
        contentId: String,
        title: String,
        poster: String?,
        season: Int,
        episode: Int,
        streamUrl: String?,
    ) {
        this.type = type
        this.contentId = contentId
        this.title = title
        this.poster = poster
        this.season = season
        this.episode = episode
        live = type == "tv" || type == "channel"
        beginStream(streamUrl)
        _state.value = PlayerState(currentUrl = streamUrl)
        playbackSignals.setPlayerOpen(true)
        viewModelScope.launch {
            upNextBeforeEndMs = appPreferences.nextPopupSeconds.first() * 1000L
            val resume = if (live) null else resumePositionResolver.resolve(progressKey, isMovie = type == "movie")
            // A finished title (or one barely started) starts from the beginning.
            val offer = resume?.takeIf { it.positionMs > 0 && !isFinished(it.positionMs, it.durationMs) }?.positionMs
            _state.update { it.copy(resumePositionMs = offer) }
        }
    }

    fun isLiveStream(): Boolean = live

    /**
     * [base] with the stored playback settings: the preferred audio language then its fallback, the
     * subtitle language then its secondary ("off": no subtitles), and tunneling.
     */
    suspend fun trackSelection(base: DefaultTrackSelector.Parameters): DefaultTrackSelector.Parameters {
        val p = appPreferences
        val subtitles = p.subtitleLanguage.first() ?: "off"
        return base.buildUpon()
            .setPreferredAudioLanguages(*listOfNotNull(p.audioPreferredLanguage.first(), p.audioSecondaryLanguage.first()).filter { it.isNotBlank() }.toTypedArray())
            .setPreferredTextLanguages(*listOfNotNull(subtitles, p.subtitleSecondaryLanguage.first()).filter { it.isNotBlank() }.toTypedArray())
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, subtitles == "off")
            .setTunnelingEnabled(p.tunnelingEnabled.first())
            .build()
    }

    fun onPlayStateChanged(isPlaying: Boolean) {
        _state.update { it.copy(isPlaying = isPlaying) }
        if (isPlaying) playbackSignals.notifyPlaybackStarted()
    }

    fun onBufferingChanged(isBuffering: Boolean) = _state.update { it.copy(isBuffering = isBuffering) }

    fun onPositionChanged(positionMs: Long, durationMs: Long) {
        _state.update { it.copy(positionMs = positionMs, durationMs = durationMs) }
        // Near the end of an episode (the "next" popup's seconds before it) the next one is offered.
        if (type != "series" || season <= 0 || durationMs <= 0 || upNextLookedUp || durationMs - positionMs > upNextBeforeEndMs) return
        upNextLookedUp = true
        viewModelScope.launch { _state.update { it.copy(upNext = findNextEpisode()) } }
    }

    // The episode after this one in the show's meta, with the first stream the add-ons have for it.
    private suspend fun findNextEpisode(): NextEpisodeEvent? = withContext(Dispatchers.IO) {
        val videos = runCatching { stremioService.getMeta(PublicStreamingAddon.metaUrl("series", contentId)).meta?.videos }.getOrNull().orEmpty()
        val next = videos.filter { it.season > 0 }.sortedWith(compareBy({ it.season }, { it.episode }))
            .firstOrNull { it.season > season || (it.season == season && it.episode > episode) } ?: return@withContext null
        val url = streamsFor("$contentId:${next.season}:${next.episode}").firstOrNull()?.url
        NextEpisodeEvent(url, null, next.season, next.episode, next.title ?: next.name ?: "", poster, next.thumbnail)
    }

    /** Keeps where this episode got to, as leaving does, then plays the offered next one; from here on progress is kept under it. */
    fun playNext() {
        val next = _state.value.upNext ?: return
        val s = _state.value
        viewModelScope.launch {
            saveProgress(s.positionMs, s.durationMs)
            season = next.season
            episode = next.episode
            beginStream(next.url)
            _state.update { it.copy(upNext = null, currentUrl = next.url, error = null, positionMs = 0L, durationMs = 0L) }
            _nextEpisode.trySend(next)
        }
    }

    // A new title or episode starts from [url]: no stream tried but it, no next episode looked up yet.
    private fun beginStream(url: String?) {
        candidates.clear()
        triedUrls.clear()
        url?.let { triedUrls += it }
        upNextLookedUp = false
    }

    fun showControls() = _state.update { it.copy(showControls = true) }

    fun toggleControls() = _state.update { it.copy(showControls = !it.showControls) }

    fun openPanel(panel: ActivePanel) = _state.update { it.copy(activePanel = panel) }

    fun onPlaybackEnded() {
        playbackFinished = true
        completedTitles++
        val s = _state.value
        viewModelScope.launch {
            saveProgress(s.durationMs, s.durationMs)
            if (s.upNext == null) _finishSignal.send(Unit)
            else if (appPreferences.autoplayNext.first()) playNext()
        }
    }

    /** The activity is leaving: keep where playback got to, even when the view model is cleared meanwhile. */
    fun onLifecyclePause() {
        val s = _state.value
        playbackSignals.setPlayerOpen(false)
        viewModelScope.launch(NonCancellable) { saveProgress(s.positionMs, s.durationMs) }
    }

    /**
     * The stream at [failedUrl] failed: move on to the next stream the add-ons have for this title.
     * A report for a stream already left behind is ignored.
     */
    fun onStreamFailed(failedUrl: String?) {
        if (isStaleStreamReport(failedUrl, _state.value.currentUrl)) return
        viewModelScope.launch {
            if (candidates.isEmpty()) loadCandidates()
            val next = candidates.removeFirstOrNull()
            if (next == null) {
                _state.update { it.copy(error = appContext.getString(R.string.player_err_all_failed)) }
                return@launch
            }
            triedUrls += next.url
            _state.update { it.copy(currentUrl = next.url, error = null) }
            _streamCandidates.send(next)
        }
    }

    // Every enabled add-on's streams for this title, ranked by the content language, less the ones tried.
    private suspend fun loadCandidates() {
        candidates += streamsFor(progressKey).distinctBy { it.url }.filter { it.url !in triedUrls && candidates.none { c -> c.url == it.url } }
    }

    private suspend fun streamsFor(id: String): List<StreamCandidate> = withContext(Dispatchers.IO) {
        val found = mutableListOf<StreamCandidate>()
        val lang = appPreferences.contentLanguage.first() ?: "en"
        for (addon in profileScopedAddons.enabledForCurrentProfile()) {
            val manifest = runCatching { gson.fromJson(addon.manifestJson, AddonManifest::class.java) }.getOrNull()
            if (manifest?.resources?.contains("stream") == false) continue
            val base = addon.manifestUrl.removeSuffix("/manifest.json")
            val streams = fetchStreamsWithRetry(stremioService, buildStreamUrl(base, type, id)).streamsOrEmpty()
            StreamRanking.rankStreams(streams, lang).mapNotNull { it.url }.forEach { found += StreamCandidate(it, addon.name) }
        }
        found
    }

    private suspend fun saveProgress(positionMs: Long, durationMs: Long) {
        if (live || contentId.isBlank() || positionMs <= 0L) return
        val key = progressKey
        val finished = isFinished(positionMs, durationMs)
        try {
            watchPositionRepository.save(key, positionMs, durationMs)
            watchHistoryRepository.applyBatch(
                add = listOf(
                    WatchHistoryEntity(
                        id = key, type = type, title = title, posterUrl = poster,
                        progressMs = positionMs, durationMs = durationMs,
                        season = season, episode = episode, streamUrl = _state.value.currentUrl,
                    ),
                ),
                remove = emptyList(),
            )
            val profileId = appPreferences.activeProfileId.first()
            if (profileId != null && authRepository.getCurrentUserId() != null) {
                watchProgressSyncRepository.push(
                    profileId, contentId, type, season.takeIf { it > 0 }, episode.takeIf { it > 0 },
                    positionMs, durationMs, finished,
                )
            }
        } catch (e: Exception) {
            SafeLog.e("PLAYER", "saving progress failed: ${e.message}")
        }
    }

    // Finished at 90 % of a known duration.
    private fun isFinished(positionMs: Long, durationMs: Long): Boolean =
        durationMs > 0 && positionMs >= durationMs * 9 / 10
}
