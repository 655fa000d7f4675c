package com.norteren.doevstream.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.PlaybackSignals
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.ContentLocalizationRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.CwExclusionRepository
import com.norteren.doevstream.core.supabase.MyListSyncRepository
import com.norteren.doevstream.core.supabase.SettingsSyncCoordinator
import com.norteren.doevstream.core.supabase.TraktLinkSyncRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.UserSettingsSyncRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import com.norteren.doevstream.feature.settings.TraktRepository
import io.github.jan.supabase.auth.status.SessionStatus
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

/**
 * Holds the home screen state; the collectors started in init reload rows and personal lists when
 * the signed-in user, the active profile, the locale or a forced refresh changes.
 */
class HomeViewModel(
    private val appContext: Context,
    private val catalogRepository: CatalogRepository,
    private val seriesRepository: SeriesRepository,
    private val tmdbService: TmdbService,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val myListRepository: MyListRepository,
    private val appPreferences: AppPreferences,
    private val traktService: TraktService,
    private val progressSyncRepo: WatchProgressSyncRepository,
    private val myListSyncRepo: MyListSyncRepository,
    private val traktSyncRepo: TraktLinkSyncRepository,
    private val settingsSyncRepo: UserSettingsSyncRepository,
    private val authRepo: AuthRepository,
    private val coordinator: SettingsSyncCoordinator,
    private val watchProfileRepository: WatchProfileRepository,
    private val contentLocalizationRepository: ContentLocalizationRepository,
    val traktWatchedRepository: TraktWatchedRepository,
    val cwExclusionRepo: CwExclusionRepository,
    val traktRepository: TraktRepository,
    val contentRatingRepository: ContentRatingRepository,
    private val playbackSignals: PlaybackSignals,
    private val traktSyncMarks: TraktSyncMarks
) : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state

    /**
     * Counter that reloads the catalog each time its value changes; it starts at 0.
     */
    private val _forceRefresh = MutableStateFlow(0)

    // Active profile locale in TMDB format
    val currentLanguage = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll()
    ) { activeId, profiles ->
        val active = profiles.firstOrNull { it.id == activeId } ?: profiles.firstOrNull()
        // With no profiles at all the locale is null, not "en-US".
        if (active == null) return@combine null

        // Profile has a linked TMDB addon — return '_'; resolved later with the addon ID
        if (!active.tmdb_addon_id.isNullOrEmpty()) return@combine "_"
        // Never synced: default to English
        if (active.language_synced_at.isNullOrEmpty()) return@combine "en-US"

        // Profile explicitly uses English
        if (LocalizationConfig.toTmdbLocale(active.language) == "en-US") return@combine "en-US"

        // A language synced more than two seconds after the profile was created is treated as seeded, not user-set
        val createdMs = runCatching { Instant.parse(active.created_at).toEpochMilli() }.getOrNull() ?: 0L
        val syncedMs = runCatching { Instant.parse(active.language_synced_at).toEpochMilli() }.getOrNull() ?: 0L
        // Example: created at 1_000 ms and synced at 4_500 ms gives 3_500 > 2_000, so the result
        // is ADDON_KEY_ONLY. If either timestamp fails to parse it becomes 0 and this check is
        // skipped.
        if (createdMs > 0 && syncedMs > 0 && syncedMs - createdMs > 2_000L) {
            return@combine ADDON_KEY_ONLY
        }

        // Reached only when the sync came within two seconds of creation or a timestamp could not
        // be parsed.
        LocalizationConfig.toTmdbLocale(active.language)
    }.distinctUntilChanged()
     .stateIn(viewModelScope, SharingStarted.Eagerly, "en-US")

    // Raw UI language tag; empty string means "follow the device locale".
    val uiLanguage: StateFlow<String> = appPreferences.activeUiLanguage
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    // Addon-keys currently being localized — prevents concurrent duplicate fetches
    private val localizing = ConcurrentHashMap<String, MutableSet<String>>()

    // Active profile, falling back to the first profile
    private val kidsFilter = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll()
    ) { activeId, profiles ->
        profiles.find { it.id == activeId } ?: profiles.firstOrNull()
    }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Raw catalog-fetch result.
    private val _allRows = MutableStateFlow<List<HomeContentRow>>(emptyList())

    // Rows for kids profiles.
    private val _kidsRows = MutableStateFlow<List<HomeContentRow>>(emptyList())
    private val _kidsSweeps = MutableStateFlow(0)

    // Individually fetched rows.
    private val _cachedTrendingRow = MutableStateFlow<HomeContentRow?>(null)
    private val _cachedTrendingTvRow = MutableStateFlow<HomeContentRow?>(null)
    private val _cachedSeriesRow = MutableStateFlow<HomeContentRow?>(null)
    private val _cachedGenreRows = MutableStateFlow<List<HomeContentRow>>(emptyList())
    private var lastCatalogAddonIds: Set<String> = emptySet()

    // The forceRefresh value that has already triggered a reload; -1 before the first one.
    private var lastProcessedRefresh: Int = -1

    // ForceRefresh value at which each row's failure first occurred.
    private val rowSkipMap = mutableMapOf<String, Int>()

    /**
     * Holds the empty list until something collects it, and is capped at 20 entries.
     */
    private val watchHistory = watchHistoryRepository
        .getRecent(20)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())

    private val _myList = MutableStateFlow<List<MyListItem>>(emptyList())
    private val myList: StateFlow<List<MyListItem>> = _myList

    /**
     * An empty token counts as not connected.
     */
    private val isTraktConnected = appPreferences.activeTraktAccessToken
        .map { it.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)

    private val traktUsername = appPreferences.activeTraktUsername
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    private val _upcomingMovies = MutableStateFlow<List<UpcomingMovie>>(emptyList())

    /**
     * The US certification is used only when content ratings are on and a TMDB addon is linked;
     * otherwise the IMDb rating is used. Non-kids profiles keep every movie.
     */
    private val upcomingMovies = combine(_upcomingMovies, kidsFilter) { movies, kids ->
        movies.filter { m ->
            val certRating = if (kids?.tmdb_content_ratings_enabled == true && !kids.tmdb_addon_id.isNullOrEmpty())
                m.us_certification else m.imdb_rating
            if (kids?.is_kids == true) applyKidsFilter(m.genres, certRating, kids.max_movie_rating, kids.tmdb_max_movie_rating) else true
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())

    private val _upcomingShows = MutableStateFlow<List<UpcomingEpisode>>(emptyList())

    /**
     * Unlike movies, episodes go through applyKidsFilter for every profile; with no profile both
     * limits are null.
     */
    private val upcomingShows = combine(_upcomingShows, kidsFilter) { episodes, kids ->
        episodes.filter { applyKidsFilter(it.genres, it.tmdbRating, kids?.max_series_rating, kids?.tmdb_max_series_rating) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())

    // Unfiltered Trakt watch history
    private val _allTraktHistory = MutableStateFlow<List<TraktWatchHistoryItem>>(emptyList())

    private val _traktHistory = MutableStateFlow<List<TraktWatchHistoryItem>>(emptyList())
    private val traktHistory: StateFlow<List<TraktWatchHistoryItem>> = _traktHistory

    private val _allContinueWatching = MutableStateFlow<List<ContinueWatchingItem>>(emptyList())
    private val _continueWatching = MutableStateFlow<List<ContinueWatchingItem>>(emptyList())
    private val continueWatching: StateFlow<List<ContinueWatchingItem>> = _continueWatching

    // Episodes already marked watched on Trakt, keyed by show.
    private val _traktWatchedEpisodes = MutableStateFlow<Map<String, Set<String>>>(emptyMap())

    private val _hiddenShowIds = MutableStateFlow<Set<String>>(emptySet())

    // Per-profile continue-watching exclusions.
    private val _excludedShowIds = MutableStateFlow<Set<String>>(emptySet())
    private val excludedAtByShow = mutableMapOf<String, String>()

    // Builds the continue-watching row from Trakt progress and addon metadata.
    private val cwBuilder = ContinueWatchingBuilder(
        progressFn = { imdb -> getTraktProgress(imdb) },
        fetchSeriesMeta = { uuid, addon -> if (isImdbId(addon)) catalogRepository.getOrFetchSeriesMeta(uuid, addon) else catalogRepository.getOrFetchOwnerMeta("series", addon) },
        fetchMovieMeta = { uuid, addon -> if (isImdbId(addon)) catalogRepository.getOrFetchMeta(uuid, "movie", addon) else catalogRepository.getOrFetchOwnerMeta("movie", addon) },
        hooks = ContinueWatchingHook(this),
    )

    // Cache of progress fetches keyed by imdbId.
    private val progressCache = mutableMapOf<String, CachedProgress>()
    /**
     * 60 × 60 × 1000 ms.
     */
    private val progressCacheTtlMs = 3_600_000L  // 1 hour
    /**
     * progressCache is a plain mutable map that is not safe for concurrent access, so this lock
     * guards it.
     */
    private val progressCacheMutex = Mutex()
    private val bulkProgressMutex = Mutex()
    /**
     * At most 5 fallback progress fetches run at once.
     */
    private val progressFallbackSemaphore = Semaphore(5)

    // User ID of each authenticated session.
    private val authedFlow = authRepo.getSessionFlow()
        .filter { it is SessionStatus.Authenticated && it.session.user?.id != null }
        .map { (it as SessionStatus.Authenticated).session.user!!.id }

    init {
        // These steps run in order: observeAddons starts only after the cached rows are shown and
        // the stale check has finished.
        viewModelScope.launch {
            // Two-phase: show cached data first, then refresh a stale catalog.
            loadCachedRowsImmediately()
            maybeRefreshStaleCatalog()
            observeAddons()
        }
        // Check for a stale catalog once a day.
        viewModelScope.launch {
            while (true) {
                // 24 × 60 × 60 × 1000 ms. The delay comes first, so the startup check is left to
                // the coroutine above.
                delay(86_400_000L)
                maybeRefreshStaleCatalog()
            }
        }
        // Rebuild continue watching whenever the Trakt sync cache is invalidated.
        viewModelScope.launch {
            traktSyncRepo.invalidations.collect {
                refreshContinueWatching()
            }
        }
        // Re-fetch the kids catalog when the active kids profile changes.
        viewModelScope.launch {
            // Only a change of profile id or of is_kids counts. The initial value is dropped
            // because the catalog collector below already fetches for the starting profile.
            kidsFilter
                .distinctUntilChanged { a, b -> a?.id == b?.id && a?.is_kids == b?.is_kids }
                .drop(1)
                .collect { profile ->
                    refreshContinueWatching()
                    if (profile?.is_kids == true) {
                        // Cleared first so rows from the previous profile are not shown while the
                        // fetch runs.
                        _kidsRows.value = emptyList()
                        fetchRows(createTvParentProfile(profile.tmdb_content_ratings_enabled), isKidsRefresh = true)
                    }
                }
        }
        // Coordinator sweeps re-fetch the kids rows; the first sweep is skipped.
        viewModelScope.launch {
            // The flag is checked after the kids test, so the first sweep skipped is the first one
            // that arrives while a kids profile is active, not the first sweep overall.
            var isFirst = true
            coordinator.sweeps.collectLatest { _ ->
                if (kidsFilter.value?.is_kids != true) return@collectLatest
                if (isFirst) { isFirst = false; return@collectLatest }
                _kidsRows.value = emptyList()
                fetchRows(createTvParentProfile(kidsFilter.value?.tmdb_content_ratings_enabled == true), isKidsRefresh = true)
            }
        }
        // Reload the catalog rows whenever the profile, a forced refresh or the language changes.
        viewModelScope.launch {
            // Starts at -1 while the counter starts at 0, so the first emission also clears the
            // personal lists.
            var lastRefresh = -1
            // Only is_kids, the refresh counter and the locale are kept, so other profile field
            // changes do not reload the catalog. The locale may be null, "_" or ADDON_KEY_ONLY.
            val tvRefreshes = combine(kidsFilter, _forceRefresh, currentLanguage) { kids, refresh, locale ->
                if (kids?.is_kids == true) Triple(true, refresh, locale) else Triple(false, refresh, locale)
            }.distinctUntilChanged()
            // collectLatest cancels a running fetch when a newer key arrives.
            tvRefreshes.collectLatest { kidsRefresh ->
                val isProfileChanged = kidsRefresh.second != lastRefresh
                lastRefresh = kidsRefresh.second
                _allRows.value = emptyList()
                _cachedTrendingRow.value = null; _cachedTrendingTvRow.value = null
                _cachedSeriesRow.value = null; _cachedGenreRows.value = emptyList()
                lastCatalogAddonIds = emptySet()

                // Lists are cleared only when the refresh counter changes; a locale or kids switch
                // keeps them.
                if (isProfileChanged) {
                    _myList.value = emptyList()
                    _traktHistory.value = emptyList()
                    _continueWatching.value = emptyList()
                    _traktWatchedEpisodes.value = emptyMap()
                }
                fetchRows(createTvParentProfile(kidsRefresh.first), kidsRefresh.first, kidsRefresh.third)
            }
        }
        // The following collectors run for every signed-in user and active profile.
        viewModelScope.launch {
            // authedFlow emits nothing on sign-out, so each of these collectors keeps its last
            // pair until another authenticated session appears.
            combine(authedFlow, appPreferences.activeProfileId) { uid, profileId -> uid to profileId }
                .distinctUntilChanged()
                .collect { (uid, profileId) -> refreshExclusions(uid, profileId) }
        }
        viewModelScope.launch {
            combine(authedFlow, appPreferences.activeProfileId) { uid, profileId -> uid to profileId }
                .distinctUntilChanged()
                .collect { loadTraktHistory() }
        }
        viewModelScope.launch {
            combine(authedFlow, appPreferences.activeProfileId) { uid, profileId -> uid to profileId }
                .distinctUntilChanged()
                .collect { loadContinueWatching() }
        }
        viewModelScope.launch {
            combine(authedFlow, appPreferences.activeProfileId) { uid, profileId -> uid to profileId }
                .distinctUntilChanged()
                .collect { (_, profileId) ->
                    fetchUpcomingMovies(profileId); fetchUpcomingShows(profileId)
                }
        }
        viewModelScope.launch {
            combine(authedFlow, appPreferences.activeProfileId) { uid, profileId -> uid to profileId }
                .distinctUntilChanged()
                .collect { refreshContinueWatching() }
        }
        // Launched as a child so collection is not blocked; earlier validations keep running when
        // the pair changes.
        viewModelScope.launch {
            combine(authedFlow, appPreferences.activeProfileId) { uid, profileId -> uid to profileId }
                .distinctUntilChanged()
                .collect { launch { validateAndCleanHistory() } }
        }
        // Rebuild continue watching when playback starts.
        viewModelScope.launch {
            // Plain collect: signals that arrive during a refresh wait for it to finish.
            playbackSignals.playbackStarted.collect {
                refreshContinueWatching()
            }
        }
        viewModelScope.launch {
            // No distinctUntilChanged here, so the list is cleared and refreshed on the initial
            // value and on every emission.
            appPreferences.activeProfileId
                .collect {
                    _myList.value = emptyList()
                    myListRepository.refresh()
                }
        }
        viewModelScope.launch {
            // The Trakt profile id is part of the key, so switching it reloads even if the
            // connection state is unchanged. A disconnect loads nothing.
            combine(isTraktConnected, traktRepository.activeProfileId) { isTraktConnected, allItem ->
                isTraktConnected to (allItem ?: "")
            }.distinctUntilChanged().collect { (connected, _) ->
                if (connected) {
                    loadTraktHistory()
                    loadContinueWatching()
                }
            }
        }
        // Re-fetch the kids catalog when the content rating settings change.
        viewModelScope.launch {
            // Only changes after the initial settings trigger a fetch, and only while the active
            // profile is a kids profile.
            kidsFilter
                .map { p -> Triple(p?.tmdb_certs_regional, p?.tmdb_max_content_rating, p?.tmdb_content_ratings_enabled) }
                .distinctUntilChanged()
                .drop(1)
                .collect {
                    if (kidsFilter.value?.is_kids != true) return@collect
                    _kidsRows.value = emptyList()
                    fetchRows(createTvParentProfile(kidsFilter.value?.tmdb_content_ratings_enabled == true), isKidsRefresh = true)
                }
        }
    }

}
