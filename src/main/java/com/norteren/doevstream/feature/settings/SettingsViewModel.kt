/*
 * Reads stored preferences and Trakt state into three StateFlows for the settings screens, and
 * turns user actions into preference writes or repository calls. Setters never touch uiState
 * themselves: they write prefs, and the preference flows observed in init fold each stored value
 * back in, so the screen shows what was actually saved. Another collector pairs the local settings
 * with the active profile id and hands each distinct pair to SettingsPushCollector. The Trakt link
 * and the backfill each run as at most one coroutine, guarded by traktAuthJob and the Running
 * state, and all work lives in viewModelScope.
 */
package com.norteren.doevstream.feature.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.model.TraktIds
import com.norteren.doevstream.core.network.model.TraktSyncEpisode
import com.norteren.doevstream.core.network.model.TraktSyncMovieItem
import com.norteren.doevstream.core.network.model.TraktSyncRequest
import com.norteren.doevstream.core.network.model.TraktSyncSeason
import com.norteren.doevstream.core.network.model.TraktSyncShowItem
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.DeviceRepository
import com.norteren.doevstream.core.supabase.SettingsSyncCoordinator
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.UserSettingsSyncRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import java.time.Instant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The settings screens: every player, subtitle and UI preference (stored in [prefs]; each change
 * is pushed to the profile's `user_settings` row when [coordinator] allows), the Trakt link by
 * device code, the history backfill to Trakt, and clearing the watch history.
 */
class SettingsViewModel(
    private val appContext: Context,
    internal val prefs: AppPreferences,
    private val traktRepository: TraktRepository,
    private val traktWatchedRepository: TraktWatchedRepository,
    internal val settingsSyncRepo: UserSettingsSyncRepository,
    internal val authRepo: AuthRepository,
    internal val coordinator: SettingsSyncCoordinator,
    private val deviceRepository: DeviceRepository,
    private val context: Context,
    internal val watchProfileRepository: WatchProfileRepository,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val watchProgressSyncRepository: WatchProgressSyncRepository,
) : ViewModel() {

    /**
     * Single source for the screen; every writer goes through update, so concurrent collectors
     * each change only their own field without overwriting the others.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    private val _traktAuth = MutableStateFlow(TraktAuthState())
    val traktAuth: StateFlow<TraktAuthState> = _traktAuth.asStateFlow()

    /**
     * Eagerly starts collecting at construction, so the value is null only until the repository's
     * username flow first emits.
     */
    val traktUsername: StateFlow<String?> =
        traktRepository.username.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Moves from Idle to Running, then to Success, Error or NeedsReconnect; disconnectTrakt and
     * resetBackfillState put it back to Idle.
     */
    private val _backfillState = MutableStateFlow<BackfillState>(BackfillState.Idle)
    val backfillState: StateFlow<BackfillState> = _backfillState.asStateFlow()

    /**
     * The running device-code flow; startTraktAuth refuses to start another while it is active.
     */
    private var traktAuthJob: Job? = null

    /**
     * Each observe call below launches its own collector, so uiState keeps SettingsUiState
     * defaults for a field until that preference first emits.
     */
    init {
        // Nullable preferences get a fallback here; for example, an unset quality reaches the
        // screen as "Auto" and an unset decoder mode as "hardware".
        observe(prefs.preferredQuality) { s, v -> s.copy(preferredQuality = v ?: "Auto") }
        observe(prefs.autoplayNext) { s, v -> s.copy(autoplayNext = v) }
        observe(prefs.autoplayPreviews) { s, v -> s.copy(autoplayPreviews = v) }
        observe(prefs.subtitleLanguage) { s, v -> s.copy(subtitleLanguage = v ?: "off") }
        observe(prefs.showAdultContent) { s, v -> s.copy(showAdultContent = v) }
        observe(prefs.keyboardWobbleIntensity) { s, v -> s.copy(keyboardWobbleIntensity = v) }
        observe(prefs.appLanguage) { s, v -> s.copy(appLanguage = v ?: "") }
        observe(prefs.seekStepSeconds) { s, v -> s.copy(seekStepSeconds = v) }
        observe(prefs.nextPopupSeconds) { s, v -> s.copy(nextPopupSeconds = v) }
        observe(prefs.autoplayCountdownSeconds) { s, v -> s.copy(autoplayCountdownSeconds = v) }
        observe(prefs.preferLanguageStreams) { s, v -> s.copy(preferLanguageStreams = v) }
        observe(prefs.showLiveTvTab) { s, v -> s.copy(showLiveTvTab = v) }
        observe(prefs.backgroundPlay) { s, v -> s.copy(backgroundPlay = v) }
        observe(prefs.audioPreferredLanguage) { s, v -> s.copy(audioPreferredLanguage = v ?: "") }
        observe(prefs.audioSecondaryLanguage) { s, v -> s.copy(audioSecondaryLanguage = v ?: "") }
        observe(prefs.subtitleSecondaryLanguage) { s, v -> s.copy(subtitleSecondaryLanguage = v ?: "") }
        observe(prefs.tunnelingEnabled) { s, v -> s.copy(tunnelingEnabled = v) }
        observe(prefs.subtitleTextSizePercent) { s, v -> s.copy(subtitleTextSizePercent = v) }
        observe(prefs.subtitleVerticalOffsetPercent) { s, v -> s.copy(subtitleVerticalOffsetPercent = v) }
        observe(prefs.subtitleBold) { s, v -> s.copy(subtitleBold = v) }
        observe(prefs.subtitleTextColor) { s, v -> s.copy(subtitleTextColor = v) }
        observe(prefs.subtitleBackgroundColor) { s, v -> s.copy(subtitleBackgroundColor = v) }
        observe(prefs.subtitleOutlineColor) { s, v -> s.copy(subtitleOutlineColor = v) }
        observe(prefs.defaultPlayer) { s, v -> s.copy(defaultPlayer = v ?: "exoplayer") }
        observe(prefs.frameRateMatching) { s, v -> s.copy(frameRateMatching = v) }
        observe(prefs.videoDecoderMode) { s, v -> s.copy(videoDecoderMode = v ?: "hardware") }
        // Emits whenever either the active profile id or the profile list changes;
        // findActiveProfileName reduces the pair and withActiveProfileName folds the result into
        // the state.
        observe(combine(prefs.activeProfileId, watchProfileRepository.observeAll(), ::findActiveProfileName), ::withActiveProfileName)
        // The connection flag is copied into both uiState.traktAuth and _traktAuth (below), so
        // both the screen state and the dedicated auth stream follow the stored token, e.g.
        // switching to a profile without a token turns both to false.
        observe(traktRepository.isConnected) { s, v -> s.copy(traktAuth = s.traktAuth.copy(isConnected = v)) }
        viewModelScope.launch {
            traktRepository.isConnected.distinctUntilChanged().collect { connected ->
                _traktAuth.update { it.copy(isConnected = connected) }
            }
        }
        // Local changes go to the active profile's row; the collector asks the coordinator first.
        viewModelScope.launch {
            // Re-emits when either the settings or the active profile changes, so a profile switch
            // produces a new pair even if the settings are equal; distinctUntilChanged drops
            // repeats of an identical pair.
            combine(settingsSyncRepo.localSettings(), prefs.activeProfileId) { settings, profileId ->
                combineSettings(settings, profileId)
            }.distinctUntilChanged().collect(SettingsPushCollector(this@SettingsViewModel))
        }
    }

    /**
     * The collector is cancelled with viewModelScope; distinctUntilChanged keeps an unchanged
     * value from rewriting the state.
     */
    private fun <T> observe(flow: Flow<T>, apply: (SettingsUiState, T) -> SettingsUiState) {
        viewModelScope.launch {
            flow.distinctUntilChanged().collect { value -> _uiState.update { apply(it, value) } }
        }
    }

    /**
     * Returns the Job so callers can join it; the new value reaches uiState only after
     * AppPreferences emits it to the matching observe collector.
     */
    private fun save(block: suspend () -> Unit): Job = viewModelScope.launch { block() }

    /**
     * Values are passed to AppPreferences exactly as given; nothing here checks ranges.
     */
    fun setPreferredQuality(quality: String): Job = save { prefs.setPreferredQuality(quality) }
    fun setAutoplayNext(enabled: Boolean): Job = save { prefs.setAutoplayNext(enabled) }
    fun setAutoplayPreviews(enabled: Boolean): Job = save { prefs.setAutoplayPreviews(enabled) }
    fun setSubtitleLanguage(language: String): Job = save { prefs.setSubtitleLanguage(language) }
    fun setShowAdultContent(enabled: Boolean): Job = save { prefs.setShowAdultContent(enabled) }
    fun setKeyboardWobbleIntensity(value: Float): Job = save { prefs.setKeyboardWobbleIntensity(value) }
    fun setSeekStepSeconds(seconds: Int): Job = save { prefs.setSeekStepSeconds(seconds) }
    fun setNextPopupSeconds(seconds: Int): Job = save { prefs.setNextPopupSeconds(seconds) }
    fun setAutoplayCountdownSeconds(seconds: Int): Job = save { prefs.setAutoplayCountdownSeconds(seconds) }
    fun setPreferLanguageStreams(enabled: Boolean): Job = save { prefs.setPreferLanguageStreams(enabled) }
    fun setShowLiveTvTab(enabled: Boolean): Job = save { prefs.setShowLiveTvTab(enabled) }
    fun setBackgroundPlay(enabled: Boolean): Job = save { prefs.setBackgroundPlay(enabled) }
    fun setAudioPreferredLanguage(language: String): Job = save { prefs.setAudioPreferredLanguage(language) }
    fun setAudioSecondaryLanguage(language: String): Job = save { prefs.setAudioSecondaryLanguage(language) }
    fun setSubtitleSecondaryLanguage(language: String): Job = save { prefs.setSubtitleSecondaryLanguage(language) }
    fun setTunnelingEnabled(enabled: Boolean): Job = save { prefs.setTunnelingEnabled(enabled) }
    fun setSubtitleTextSizePercent(percent: Int): Job = save { prefs.setSubtitleTextSizePercent(percent) }
    fun setSubtitleVerticalOffsetPercent(percent: Int): Job = save { prefs.setSubtitleVerticalOffsetPercent(percent) }
    fun setSubtitleBold(enabled: Boolean): Job = save { prefs.setSubtitleBold(enabled) }
    fun setSubtitleTextColor(color: Int): Job = save { prefs.setSubtitleTextColor(color) }
    fun setSubtitleBackgroundColor(color: Int): Job = save { prefs.setSubtitleBackgroundColor(color) }
    fun setSubtitleOutlineColor(color: Int): Job = save { prefs.setSubtitleOutlineColor(color) }
    fun setDefaultPlayer(player: String): Job = save { prefs.setDefaultPlayer(player) }
    fun setFrameRateMatching(enabled: Boolean): Job = save { prefs.setFrameRateMatching(enabled) }
    fun setVideoDecoderMode(mode: String): Job = save { prefs.setVideoDecoderMode(mode) }

    /** The app language, applied to the active profile too ("" = follow the device). */
    fun setAppLanguage(code: String) = setAppLanguage(code, alsoActiveProfile = true)

    fun selectIndex(index: Int) = _uiState.update { withSelectedIndex(it, index) }

    /** Starts the device-code link: the code is shown, then Trakt is polled until it is approved. */
    fun startTraktAuth() {
        // A second tap while a code is pending or polling does nothing, so only one device code is
        // live at a time.
        if (traktAuthJob?.isActive == true) return
        // Clears the previous code, link, expiry and error before the request, so a new attempt
        // never shows stale details.
        _traktAuth.update { it.copy(isAuthenticating = true, userCode = null, verifyUrl = null, expiresIn = null, error = null) }
        traktAuthJob = viewModelScope.launch {
            // If no code can be fetched, the error is shown and return@launch ends the job without
            // polling.
            val code = traktRepository.requestDeviceCode().getOrElse { e ->
                _traktAuth.update { it.copy(isAuthenticating = false, error = e.message) }
                return@launch
            }
            // The code must be shown before polling, because pollForToken suspends until the user
            // approves, refuses or the code expires.
            _traktAuth.update { it.copy(userCode = code.userCode, verifyUrl = code.verificationUrl, expiresIn = code.expiresIn) }
            // Success replaces the whole state, dropping code, link and error. runCatching inside
            // pollForToken also catches cancellation, so a CancellationException is rethrown to
            // keep a cancelled flow from showing as an error.
            traktRepository.pollForToken(code)
                .onSuccess { _traktAuth.value = TraktAuthState(isConnected = true) }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    // Shows messages such as "The Trakt code expired" from the repository;
                    // isAuthenticating goes false so a new attempt can start.
                    _traktAuth.update { it.copy(isAuthenticating = false, userCode = null, expiresIn = null, error = e.message) }
                }
        }
    }

    /**
     * Cancelling interrupts the polling delay; the resulting CancellationException is rethrown in
     * startTraktAuth, so no error is written.
     */
    fun cancelTraktAuth() {
        traktAuthJob?.cancel()
        // Dropping the reference lets startTraktAuth start again at once.
        traktAuthJob = null
        _traktAuth.update { it.copy(isAuthenticating = false, userCode = null, verifyUrl = null, expiresIn = null) }
    }

    /**
     * The repository revokes and forgets the token for the active profile; the flag is set
     * directly instead of waiting for isConnected to emit.
     */
    fun disconnectTrakt(): Job = viewModelScope.launch {
        traktRepository.disconnect()
        _traktAuth.update { it.copy(isConnected = false) }
        // A previous backfill result refers to the old link, so it is cleared too.
        _backfillState.value = BackfillState.Idle
    }

    /** Sends what was watched here but Trakt lacks (see [planBackfill]) to the Trakt history. */
    fun backfillToTrakt() {
        // Ignores a second request while one is running.
        if (_backfillState.value is BackfillState.Running) return
        // Set before launching, so a call right after this one already sees Running.
        _backfillState.value = BackfillState.Running
        viewModelScope.launch {
            // Whatever the try yields becomes the new state; cancellation is rethrown so clearing
            // the ViewModel does not leave an Error behind.
            _backfillState.value = try {
                runBackfill()
            } catch (e: CancellationException) {
                throw e
            } catch (e: HttpException) {
                // A 401 from Trakt means the token is no longer accepted, handled like a failed
                // refresh; other HTTP codes show their status message.
                if (e.code() == 401) BackfillState.NeedsReconnect else BackfillState.Error(e.message())
            } catch (e: Exception) {
                // The message can be null, so the class name is shown instead, e.g. "IOException".
                SafeLog.w(TAG, "backfill failed: ${e.message}")
                BackfillState.Error(e.message ?: e.javaClass.simpleName)
            }
        }
    }

    /**
     * Local history is compared with what Trakt reports as watched; planBackfill decides what is
     * missing and only that is sent. Errors from the Trakt calls propagate to backfillToTrakt.
     */
    private suspend fun runBackfill(): BackfillState {
        // Without a usable token nothing is read or sent.
        if (!traktRepository.tryRefreshToken()) return BackfillState.NeedsReconnect
        // Reads one snapshot of the local history. The id's part before the first ':' becomes the
        // IMDb id, e.g. "tt123:1:2" gives "tt123", and an id without ':' is kept whole; movies
        // carry no season or episode, and the epoch millis become an ISO-8601 instant, e.g. 0
        // gives "1970-01-01T00:00:00Z".
        val local = watchHistoryRepository.getAll().first().map { entry ->
            val isMovie = entry.type == "movie"
            LocalWatched(
                imdbId = entry.id.substringBefore(':'),
                isMovie = isMovie,
                season = if (isMovie) null else entry.season,
                episode = if (isMovie) null else entry.episode,
                lastWatchedAt = Instant.ofEpochMilli(entry.lastWatchedAt).toString(),
            )
        }
        // Shows without an IMDb id are skipped. A show with seasons yields its (season, episode)
        // pairs, e.g. season 1 with episodes 1 and 2 gives {(1,1),(1,2)}; a show without seasons
        // only counts as played when plays is above 0.
        val shows = traktRepository.getAllWatchedShows()
        val traktEpisodes = mutableMapOf<String, Set<Pair<Int, Int>>>()
        val showsWithPlays = mutableSetOf<String>()
        for (show in shows) {
            val imdb = show.show.ids.imdb ?: continue
            val seasons = show.seasons
            if (seasons == null) {
                if (show.plays > 0) showsWithPlays += imdb
            } else {
                traktEpisodes[imdb] = seasons.flatMap { s -> s.episodes.orEmpty().map { Pair(s.number, it.number) } }.toSet()
            }
        }
        // Movies without an IMDb id are dropped.
        val movies = traktRepository.getAllWatchedMovies().mapNotNull { it.movie.ids.imdb }.toSet()
        val plan = planBackfill(local, showsWithPlays, traktEpisodes, movies)
        // An empty plan makes no call and still reports Success with zero counts.
        if (plan.episodes.isNotEmpty() || plan.movies.isNotEmpty()) {
            // Episodes are grouped by show and then season, e.g. (tt1 S1E1), (tt1 S1E2), (tt1
            // S2E1) become one show with season 1 [1, 2] and season 2 [1], each episode keeping
            // its own watch time.
            traktRepository.addToHistory(
                TraktSyncRequest(
                    movies = plan.movies.map { TraktSyncMovieItem(TraktIds(it.imdbId), it.lastWatchedAt) },
                    shows = plan.episodes.groupBy { it.imdbId }.map { (imdb, eps) ->
                        TraktSyncShowItem(
                            ids = TraktIds(imdb),
                            seasons = eps.groupBy { it.season!! }.map { (season, inSeason) ->
                                TraktSyncSeason(season, inSeason.map { TraktSyncEpisode(it.episode!!, it.lastWatchedAt) })
                            },
                        )
                    },
                ),
            )
        }
        // Counts what was planned and sent, not what Trakt reported adding.
        return BackfillState.Success(episodeCount = plan.episodes.size, movieCount = plan.movies.size)
    }

    /**
     * Does not cancel a running backfill; its result would overwrite Idle when it finishes.
     */
    fun resetBackfillState() {
        _backfillState.value = BackfillState.Idle
    }

    /** Forgets the active profile's watch history here and its progress on the account. */
    fun clearWatchHistory(): Job = viewModelScope.launch {
        // Without an active profile nothing is cleared.
        val profileId = prefs.activeProfileId.first() ?: return@launch
        // Local history goes first; the account copy follows only when a user is signed in.
        watchHistoryRepository.clearAllForProfile(profileId)
        if (authRepo.getCurrentUserId() != null) {
            // A failure here is only logged; the local clear stays in place.
            watchProgressSyncRepository.deleteAllForProfile(profileId)
                .onFailure { SafeLog.w(TAG, "progress not cleared on the account: ${it.message}") }
        }
    }

    /**
     * Log tag for the warnings written by this class.
     */
    private companion object {
        const val TAG = "SettingsVM"
    }
}
