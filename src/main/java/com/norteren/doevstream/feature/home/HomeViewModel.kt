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
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import android.content.res.Resources

/**
 * Every Eagerly shared flow here runs in viewModelScope and stops when the view model is cleared.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val catalogRepository: CatalogRepository,
    private val seriesRepository: SeriesRepository,
    private val tmdbService: TmdbService,
    val traktService: TraktService,
    private val progressSyncRepo: WatchProgressSyncRepository,
    private val myListRepository: MyListRepository,
    private val myListSyncRepo: MyListSyncRepository,
    private val traktRepository: TraktRepository,
    private val traktSyncRepo: TraktLinkSyncRepository,
    private val appPreferences: AppPreferences,
    private val traktWatchedRepository: TraktWatchedRepository,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val settingsSyncRepo: UserSettingsSyncRepository,
    private val coordinator: SettingsSyncCoordinator,
    private val authRepo: AuthRepository,
    val cwExclusionRepo: CwExclusionRepository,
    private val watchProfileRepository: WatchProfileRepository,
    private val contentLocalizationRepository: ContentLocalizationRepository,
	private val contentRatingRepository: ContentRatingRepository,
	private val playbackSignals: PlaybackSignals,
    private val traktSyncMarks: TraktSyncMarks,
) : ViewModel() {

    /**
     * Zero until the first bulk progress fetch records its time.
     */
    private var bulkProgressFetchedAt: Long = 0L
    private var bulkProgressSucceeded: Boolean = false
    private var lastBuiltCwKey: CwDedupeKey? = null
    private var lastCwInputsLogged: CwInputs? = null
    private var traktSyncJob: Job? = null

    // Written and read from different coroutines.
    @Volatile
    private var uiResources: Pair<String, Resources>? = null

    private val _state = MutableStateFlow(HomeUiState())
    private val state: StateFlow<HomeUiState> = _state.asStateFlow()
    /**
     * Compared only as a counter. It starts at 0, the same as lastProcessedRefresh, so building
     * the view model does not by itself count as a pending refresh.
     */
    private val _forceRefresh = MutableStateFlow(0)

    /**
     * Collection starts at construction because of SharingStarted.Eagerly, so value can be read
     * synchronously at any time. Until the preference emits, it holds the initial placeholder.
     */
    private val currentLanguage: StateFlow<String> =
        appPreferences.contentLanguage.stateIn(viewModelScope, SharingStarted.Eagerly, "")
    private val uiLanguage: StateFlow<String> =
        appPreferences.uiLanguage.stateIn(viewModelScope, SharingStarted.Eagerly, "")

    // Ids currently being localized, keyed by language.
    private val localizing = ConcurrentHashMap<String, Set<String>>()
    /**
     * Reads false until the profile repository emits, so a kids profile is not filtered during
     * that first moment.
     */
    private val kidsFilter: StateFlow<Boolean> =
        watchProfileRepository.isKidsProfile.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // ── Catalog ───────────────────────────────────────────────────────────────
    private val _allRows = MutableStateFlow<List<HomeUiRow>>(emptyList())
    private val _kidsRows = MutableStateFlow<List<HomeUiRow>>(emptyList())
    private val _kidsSweeps = MutableStateFlow<List<String>>(emptyList())
    private val _cachedTrendingRow = MutableStateFlow<HomeUiRow?>(null)
    private val _cachedTrendingTvRow = MutableStateFlow<HomeUiRow?>(null)
    private val _cachedSeriesRow = MutableStateFlow<HomeUiRow?>(null)
    private val _cachedGenreRows = MutableStateFlow<List<HomeUiRow>>(emptyList())
    // ── Catalog addons ────────────────────────────────────────────────────────
    private var lastCatalogAddonIds: Set<String> = emptySet()
    private var lastProcessedRefresh: Int = 0
    private val rowSkipMap: MutableMap<String, Int> = mutableMapOf()

    /**
     * Shared eagerly so every reader sees one collection of the history. It is an empty list until
     * the repository's first emission.
     */
    private val watchHistory =
        watchHistoryRepository.getAll().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _myList = MutableStateFlow<List<MediaItem>>(emptyList())
    private val myList: StateFlow<List<MediaItem>> = _myList.asStateFlow()

    private val _allTraktHistory = MutableStateFlow<List<MediaItem>>(emptyList())
    private val _traktHistory = MutableStateFlow<List<MediaItem>>(emptyList())
    private val traktHistory: StateFlow<List<MediaItem>> = _traktHistory.asStateFlow()

    // ── Trakt connection ──────────────────────────────────────────────────────
    private val isTraktConnected: StateFlow<Boolean> =
        traktRepository.isConnected.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * Null until the repository emits, and it may stay null.
     */
    private val traktUsername: StateFlow<String?> =
        traktRepository.username.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // ── Trakt ──────────────────────────────────────────────────────────────────
    private val _upcomingMovies = MutableStateFlow<List<UpcomingItem>>(emptyList())
    private val upcomingMovies: StateFlow<List<UpcomingItem>> = _upcomingMovies.asStateFlow()
    private val _upcomingShows = MutableStateFlow<List<UpcomingItem>>(emptyList())
    private val upcomingShows: StateFlow<List<UpcomingItem>> = _upcomingShows.asStateFlow()

    // ── Continue Watching ─────────────────────────────────────────────────────
    private val _allContinueWatching = MutableStateFlow<List<MediaItem>>(emptyList())
    private val _continueWatching = MutableStateFlow<List<MediaItem>>(emptyList())
    private val continueWatching: StateFlow<List<MediaItem>> = _continueWatching.asStateFlow()
    private val _traktWatchedEpisodes = MutableStateFlow<Set<String>>(emptySet())
    private val _excludedShowIds = MutableStateFlow<Set<String>>(emptySet())

    private val _hiddenShowIds = MutableStateFlow<Set<String>>(emptySet())
    private val excludedAtByShow: MutableMap<String, String> = mutableMapOf()
    private val cwBuilder = ContinueWatchingBuilder()

    private val progressCache: MutableMap<String, CachedProgress> = mutableMapOf()
    /**
     * Entries older than 5 * 60 * 1000 = 300,000 ms, five minutes, count as stale.
     */
    private val progressCacheTtlMs: Long = 5 * 60 * 1000L
    /**
     * The cache map and the bulk fetch have separate locks. A coroutine Mutex is not reentrant, so
     * a coroutine that holds one of them and locks it again suspends forever.
     */
    private val progressCacheMutex = Mutex()
    private val bulkProgressMutex = Mutex()
    /**
     * Allows at most four fallback progress fetches to run at once; further callers suspend until
     * a permit is released.
     */
    private val progressFallbackSemaphore = Semaphore(4)

    /**
     * This is not converted with stateIn, so it has no cached value and each collector subscribes
     * to the repository on its own.
     */
    private val authedFlow: Flow<Boolean> = authRepo.isAuthenticated
}
