package com.norteren.doevstream.feature.home

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.PlaybackSignals
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.ContentLocalizationRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.network.model.TmdbDiscoverItem
import com.norteren.doevstream.core.network.model.TraktHistoryItem
import com.norteren.doevstream.core.network.model.TraktIds
import com.norteren.doevstream.core.network.model.TraktShowProgressResponse
import com.norteren.doevstream.core.network.model.TraktSyncMovieItem
import com.norteren.doevstream.core.network.model.TraktSyncRequest
import com.norteren.doevstream.core.network.model.TraktSyncShowItem
import com.norteren.doevstream.core.network.model.watchedEpisodesOrNull
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.CwExclusionRepository
import com.norteren.doevstream.core.supabase.RemoteTraktWatched
import com.norteren.doevstream.core.supabase.RemoteWatchProgressLite
import com.norteren.doevstream.core.supabase.MyListSyncRepository
import com.norteren.doevstream.core.supabase.SettingsSyncCoordinator
import com.norteren.doevstream.core.supabase.TraktLinkSyncRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.UserSettingsSyncRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.util.AppStrings
import com.norteren.doevstream.feature.settings.TraktRepository
import io.github.jan.supabase.auth.status.SessionStatus
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.OffsetDateTime
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import retrofit2.HttpException

/**
 * Holds the home screen state: the catalog rows of the profile's enabled add-ons (cache first,
 * refreshed when the add-ons change and once a day), filtered for a kids profile; the hero items;
 * Continue Watching built from the local history (and the Trakt mirror when connected), minus the
 * titles the profile removed; My List; and, for a profile linked to Trakt, its watch history and
 * upcoming releases, synced every 10 minutes.
 */
class HomeViewModel(
    private val appContext: Context,
    private val catalogRepository: CatalogRepository,
    private val seriesRepository: SeriesRepository,
    private val tmdbService: TmdbService,
    private val watchHistoryRepository: WatchHistoryRepository,
    internal val myListRepository: MyListRepository,
    internal val appPreferences: AppPreferences,
    internal val traktService: TraktService,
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
    internal val playbackSignals: PlaybackSignals,
    private val traktSyncMarks: TraktSyncMarks
) : ViewModel() {

    internal val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    /**
     * Counter that reloads the catalog each time its value changes; it starts at 0.
     */
    private val _forceRefresh = MutableStateFlow(0)

    private val homeRows = HomeCatalogRows(catalogRepository, seriesRepository)

    // The active profile, falling back to the first profile.
    private val activeProfile = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll()
    ) { activeId, profiles ->
        profiles.find { it.id == activeId } ?: profiles.firstOrNull()
    }.distinctUntilChanged()

    // Active profile language in TMDB form; a profile with none follows the app's language ("en" until either is known).
    val currentLanguage: StateFlow<String> = combine(activeProfile, appPreferences.appLanguage) { profile, appLang ->
        ContentLocalizationRepository.normalizeTmdbLanguage(profile?.languageCode?.ifBlank { null } ?: appLang.orEmpty())
    }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, "en")

    // Raw UI language tag; empty string means "follow the device locale".
    val uiLanguage: StateFlow<String> = appPreferences.activeUiLanguage
        .map { it.orEmpty() }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    @Volatile
    private var uiResources: Pair<String, Resources>? = null

    // Ids currently being localized, keyed by language.
    private val localizing = ConcurrentHashMap<String, MutableSet<String>>()

    /** Item ids currently being localized for [lang]. */
    fun localizingIds(lang: String): Set<String> = localizing[lang] ?: emptySet()

    /** Null until a profile is known; a kids profile carries its age band. */
    internal val kidsFilter: StateFlow<KidsFilter?> = activeProfile
        .map { p -> p?.let { KidsFilter(it.isKids, KidsBand.fromAge(it.kidsAge)) } }
        .distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Raw catalog-fetch result.
    internal val _allRows = MutableStateFlow<List<HomeContentRow>>(emptyList())

    // Rows for kids profiles.
    internal val _kidsRows = MutableStateFlow<List<HomeContentRow>>(emptyList())
    internal val _kidsSweeps = MutableStateFlow(0)

    // Tracks how many items have been fetched per row title; used as the next request's skip.
    private val rowSkipMap = mutableMapOf<String, Int>()

    /**
     * The 20 most recent entries of the active profile's watch history.
     */
    val watchHistory: StateFlow<List<WatchHistoryEntity>> = watchHistoryRepository
        .getRecent(20)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    internal val _myList = MutableStateFlow<List<MyListEntity>>(emptyList())
    val myList: StateFlow<List<MyListEntity>> = _myList.asStateFlow()

    /**
     * An empty token counts as not connected.
     */
    private val isTraktConnected: StateFlow<Boolean> = appPreferences.activeTraktAccessToken
        .map { !it.isNullOrEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val traktUsername: StateFlow<String?> = appPreferences.activeTraktUsername
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    internal val _upcomingMovies = MutableStateFlow<List<ContentItem>>(emptyList())
    internal val _upcomingShows = MutableStateFlow<List<ContentItem>>(emptyList())

    /** Upcoming releases are shown to grown-up profiles only. */
    val upcomingMovies: StateFlow<List<ContentItem>> =
        combine(_upcomingMovies, kidsFilter, UpcomingMoviesKidsFilter()::invoke)
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val upcomingShows: StateFlow<List<ContentItem>> =
        combine(_upcomingShows, kidsFilter, UpcomingShowsKidsFilter()::invoke)
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Unfiltered Trakt watch history
    internal val _allTraktHistory = MutableStateFlow<List<ContentItem>>(emptyList())
    internal val _traktHistory = MutableStateFlow<List<ContentItem>>(emptyList())
    val traktHistory: StateFlow<List<ContentItem>> = _traktHistory.asStateFlow()

    // The periodic Trakt sync of the active profile.
    internal var traktSyncJob: Job? = null

    internal val _allContinueWatching = MutableStateFlow<List<ContentItem>>(emptyList())
    internal val _continueWatching = MutableStateFlow<List<ContentItem>>(emptyList())
    val continueWatching: StateFlow<List<ContentItem>> = _continueWatching.asStateFlow()

    // Episodes already marked watched on Trakt, keyed by show.
    internal val _traktWatchedEpisodes = MutableStateFlow<Map<String, Set<Pair<Int, Int>>>>(emptyMap())

    internal val _hiddenShowIds = MutableStateFlow<Set<String>>(emptySet())

    // Per-profile continue-watching exclusions.
    internal val _excludedShowIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * In-memory memo of each excluded show's exclusion timestamp (ISO-8601),
     * keyed by contentId. Feeds the Continue Watching diff in
     * [resolveEffectiveExclusions]. Reset on process death.
     */
    private val excludedAtByShow: MutableMap<String, String> = HashMap()

    internal var lastBuiltCwKey: CwDedupeKey? = null
    internal var lastCwInputsLogged: CwInputs? = null

    // Builds the continue-watching row from the history and the series metadata.
    private val cwBuilder = ContinueWatchingBuilder(
        fetchSeriesMeta = { base, imdbId ->
            if (imdbId.startsWith("tt")) catalogRepository.getOrFetchSeriesMeta(base, imdbId)
            else catalogRepository.getOrFetchOwnerMeta("series", imdbId)
        },
        percentLabel = { percent -> uiString(R.string.cw_percent_watched, percent) },
    )

    // Cache of Trakt progress fetches keyed by imdbId.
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
    private var bulkProgressFetchedAt: Long = 0L
    private var bulkProgressSucceeded: Boolean = false
    /**
     * At most 5 fallback progress fetches run at once.
     */
    private val progressFallbackSemaphore = Semaphore(PROGRESS_FALLBACK_CONCURRENCY)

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
        // Rows (catalog + kids rows) through the kids filter, with the hero items.
        viewModelScope.launch { KidsRowsPublisher(this@HomeViewModel).invokeSuspend() }
        // My List through the kids filter.
        viewModelScope.launch { MyListPublisher(this@HomeViewModel).invokeSuspend() }
        // Continue Watching: rebuilt from its inputs, then through the kids filter.
        viewModelScope.launch { CwInputsCollector(this@HomeViewModel).invoke() }
        viewModelScope.launch { ContinueWatchingKidsPublisher(this@HomeViewModel).invoke() }
        // The Trakt history row through the kids filter.
        viewModelScope.launch { TraktHistoryKidsPublisher(this@HomeViewModel).invoke() }
        // The kids rows of a kids profile: loaded again when the band or the language changes,
        // fetched afresh when the user asks for a reload.
        viewModelScope.launch {
            combine(kidsFilter, _forceRefresh, currentLanguage, HomeKidsFilterMapper()::invoke)
                .collectLatest(KidsRowsRefresher(this@HomeViewModel, Ref.IntRef().apply { element = -1 })::invoke)
        }
        // Titles shown are localized into the profile language.
        viewModelScope.launch { HomeStateCollector(this@HomeViewModel).invokeSuspend() }
        // Each profile starts with its own exclusions and Trakt marks.
        viewModelScope.launch {
            appPreferences.activeProfileId.distinctUntilChanged().collect {
                _excludedShowIds.value = emptySet()
                excludedAtByShow.clear()
                myListRepository.refresh()
            }
        }
        // Each signed-in profile pulls its settings, Trakt link and My List from the cloud once.
        viewModelScope.launch {
            combine(authedFlow, appPreferences.activeProfileId) { uid, profileId -> uid to profileId }
                .distinctUntilChanged()
                .collect { (_, profileId) ->
                    if (profileId == null) return@collect
                    pullSettingsForProfile(profileId)
                    pullTraktForProfile(profileId)
                    pullMyListForProfile(profileId)
                }
        }
        // ... and its watch progress.
        viewModelScope.launch {
            val signedIn = HomeViewModelLoadedFlow(HomeViewModelSkipFilterFlow(authRepo.getSessionFlow()))
            combine(signedIn, appPreferences.activeProfileId) { loaded, profileId -> loaded to profileId }
                .distinctUntilChanged()
                .collect(TraktPullCollector<Unit>(this@HomeViewModel))
        }
        // A profile linked to Trakt syncs with it every 10 minutes.
        viewModelScope.launch {
            val linked = HomeViewModelBlankCheckFlow(appPreferences.activeTraktAccessToken)
            combine(linked, appPreferences.activeProfileId) { connected, profileId -> connected to profileId }
                .distinctUntilChanged()
                .collect(TraktSyncCollector<Unit>(this@HomeViewModel))
        }
        // Rebuild continue watching whenever the Trakt sync cache is invalidated.
        viewModelScope.launch {
            traktSyncRepo.invalidations.collect { clearProgressCache() }
        }
    }

    /** Shows the cached rows at once, before any network call. */
    private suspend fun loadCachedRowsImmediately() {
        val addons = runCatching { catalogRepository.getEnabledAddons().first() }.getOrDefault(emptyList())
        val rows = homeRows.cached(addons)
        // Trakt upcoming and history lists from the cache
        catalogRepository.getHomeRow(CACHE_KEY_UPCOMING_MOVIES)?.let { _upcomingMovies.value = it }
        catalogRepository.getHomeRow(CACHE_KEY_UPCOMING_SHOWS)?.let { _upcomingShows.value = it }
        catalogRepository.getHomeRow(CACHE_KEY_TRAKT_HISTORY)?.let { _allTraktHistory.value = it }
        if (rows.isNotEmpty()) {
            _allRows.value = rows
            _state.update { it.copy(isLoading = false, error = null) }
            launchLocalization(rows.flatMap { it.items }.distinctBy { it.id }, currentLanguage.value)
            SafeLog.d("HomeViewModel", "loadCachedRowsImmediately: ${rows.size} rows applied to state")
        }
    }

    private suspend fun observeAddons() {
        // Bumping _forceRefresh re-emits the same addon list, and collectLatest cancels any
        // handling still in progress.
        combine(catalogRepository.getEnabledAddons(), _forceRefresh) { addons, _ -> addons }
            .collectLatest { addons -> handleAddonsChanged(addons) }
    }

    /** Fetches the rows of the enabled add-ons afresh. */
    private suspend fun handleAddonsChanged(addons: List<AddonEntity>) {
        fetchRows(addons)
    }

    private suspend fun fetchRows(addons: List<AddonEntity>) {
        try {
            val rows = homeRows.fetch(addons)
            rowSkipMap.clear()
            // A fetch that brings nothing keeps the rows already shown.
            if (rows.isNotEmpty() || _allRows.value.isEmpty()) _allRows.value = rows
            _state.update {
                it.copy(
                    isLoading = false,
                    error = if (rows.isEmpty() && _allRows.value.isEmpty()) uiString(R.string.home_load_failed) else null,
                )
            }
            launchLocalization(rows.flatMap { it.items }.distinctBy { it.id }, currentLanguage.value)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SafeLog.e("HomeViewModel", "fetchRows failed: ${e.message}")
            _state.update { it.copy(isLoading = false, error = uiString(R.string.home_load_failed)) }
        }
    }

    /**
     * Publishes [source] through the kids filter: nothing until the profile is known, everything
     * for a grown-up profile, and for a kids profile only what [kidsFilter] keeps for its band.
     */
    internal suspend fun <T> publishKidsFiltered(
        source: Flow<List<T>>,
        dispatcher: (List<T>) -> Unit,
        kidsFilter: suspend (List<T>, KidsBand) -> List<T>,
    ) {
        val block = PublishKidsFilteredBlock(dispatcher, Ref.ObjectRef(), this, kidsFilter)
        combine(source, this.kidsFilter) { input, filter -> input to filter }
            .collectLatest { block(it) }
    }

    /** The titles of [items] rated safe for [band]; every title when [band] is null. */
    suspend fun filterKidSafeByRating(items: List<ContentItem>, band: KidsBand?): List<ContentItem> =
        if (band == null) items else kidSafeMoviesFilter(items, contentRatingRepository, band)

    fun loadContent() {
        _state.update { it.copy(isLoading = true, error = null) }
        // Each call yields a new value, so a repeated request still differs from the last.
        _forceRefresh.value += 1
    }

    @JvmName("watchHistoryFlow")
    fun getWatchHistory() = watchHistory

    @JvmName("traktConnectedFlow")
    fun isTraktConnected() = isTraktConnected

    internal fun buildHeroItems(rows: List<HomeContentRow>): List<ContentItem> {
        // Rows with no items are dropped first, so the first-row lookups below skip empty rows.
        val orderedRows = rows.filter { it.items.isNotEmpty() }
        val movieRow = orderedRows.firstOrNull { it.type == "movie" }?.items.orEmpty().take(6)
        val seriesRow = orderedRows.firstOrNull { it.type == "series" }?.items.orEmpty().take(6)
        // Alternate movie and series items.
        val merged = buildList {
            val movieIterator = movieRow.iterator()
            val seriesIterator = seriesRow.iterator()
            // The loop runs until both rows are used up, so leftovers from the longer row trail at
            // the end. For example, 6 movies and 2 series give M S M S M M M M. Two full rows of 6
            // give 12 items, which are cut to 10.
            while (movieIterator.hasNext() || seriesIterator.hasNext()) {
                if (movieIterator.hasNext()) add(movieIterator.next())
                if (seriesIterator.hasNext()) add(seriesIterator.next())
            }
        }.take(10)
        // When no row has type "movie" or "series", merged is empty and the hero falls back to the
        // first six items of the first non-empty row. It is empty only when every row is empty.
        return merged.ifEmpty { orderedRows.firstOrNull()?.items?.take(6).orEmpty() }
    }

    private fun uiString(resId: Int, vararg args: Any): String {
        val code = uiLanguage.value
        if (code.isBlank()) return AppStrings.get(appContext, resId, *args)
        val cached = uiResources
        // The cache holds one tag only; switching language rebuilds the Resources.
        val uiRes = if (cached != null && cached.first == code) {
            cached.second
        } else {
            // Copied so the app context's own configuration is left unchanged.
            val configuration = Configuration(appContext.resources.configuration)
            configuration.setLocale(Locale.forLanguageTag(code))
            appContext.createConfigurationContext(configuration).resources
                .also { uiResources = Pair(code, it) }
        }
        return uiRes.getString(resId, *args)
    }

    fun loadMoreForRow(rowTitle: String) {
        val row = _allRows.value.firstOrNull { it.title == rowTitle } ?: return
        // Returns early if a fetch is already running, the last page came back empty, or the row
        // has no addon base to page from.
        if (row.isLoadingMore || !row.canLoadMore || row.addonBase.isEmpty()) return
        // Start from however many items we last requested — even if all returned
        // duplicates and the row's items list didn't grow because of that.
        val skip = rowSkipMap[rowTitle] ?: row.items.size
        viewModelScope.launch {
            _allRows.update { existing ->
                existing.map { if (it.title == rowTitle) it.copy(isLoadingMore = true) else it }
            }
            try {
                val previews = if (!row.genreFilter.isNullOrEmpty())
                    catalogRepository.fetchGenreCatalog(row.addonBase, row.type, row.catalogId, row.genreFilter, skip)
                else
                    catalogRepository.fetchCatalog(row.addonBase, row.type, row.catalogId, skip = skip)
                val newItems = previews.map { it.toContentItem() }
                // Deduplicate against items already in the row.
                val existingIds = _allRows.value.firstOrNull { it.title == rowTitle }
                    ?.items?.map { it.id }?.toSet() ?: emptySet()
                val deduped = newItems.filter { it.id !in existingIds }
                // Always advance by the raw fetch size so the next request targets the
                // correct page, regardless of how many items were deduplicated away.
                rowSkipMap[rowTitle] = skip + previews.size
                _allRows.update { existing ->
                    existing.map {
                        // New items go after the existing ones. Paging stops only when a
                        // page comes back empty, not when every item was a duplicate.
                        if (it.title == rowTitle) it.copy(
                            items = it.items + deduped,
                            isLoadingMore = false,
                            canLoadMore = previews.isNotEmpty(),
                        ) else it
                    }
                }
            } catch (e: Exception) {
                // Rethrows cancellation so it is not logged as a failure. Other failures clear the
                // flag and leave the skip unchanged, so a retry asks for the same page.
                if (e is CancellationException) throw e
                SafeLog.e("HomeViewModel", "loadMoreForRow '$rowTitle' failed: ${e.message}")
                _allRows.update { existing ->
                    existing.map {
                        if (it.title == rowTitle) it.copy(isLoadingMore = false) else it
                    }
                }
            }
        }
    }

    fun restoreToCw(contentId: String) {
        viewModelScope.launch {
            // Without an active profile, nothing is changed.
            val profileId = appPreferences.activeProfileId.first() ?: return@launch
            val cwTitleId = contentId.cwTitleId()
            // Any failure is swilently ignored; local state is only updated after the
            // server call succeeds.
            try {
                cwExclusionRepo.removeExclusion(profileId, cwTitleId)
                excludedAtByShow.remove(cwTitleId)
                _excludedShowIds.value = _excludedShowIds.value - cwTitleId
            } catch (e: Throwable) {
                return@launch
            }
        }
    }

    fun onCardFocused(item: ContentItem) {
        // Only cards that are also hero items move the hero index. Other cards leave it as it is.
        val heroIdx = _state.value.heroItems.indexOfFirst { it.id == item.id }
        if (heroIdx >= 0) onHeroFocus(heroIdx)
    }

    fun onHeroFocus(index: Int) {
        _state.update { it.copy(focusedHeroIndex = index) }
    }

    fun onPlaybackStarted(contentId: String) {
        val cwTitleId = contentId.cwTitleId()
        if (cwTitleId in _excludedShowIds.value) {
            restoreToCw(cwTitleId)
        }
    }

    fun excludeFromCw(contentId: String) {
        viewModelScope.launch {
            // Without an active profile nothing is excluded.
            val profileId = appPreferences.activeProfileId.first() ?: return@launch
            val titleId = cwTitleId(contentId)
            runCatching { cwExclusionRepo.addExclusion(profileId, titleId) }
                .onSuccess {
                    // Local exclusion state changes only after the remote add succeeds.
                    runCatching {
                        excludedAtByShow[titleId] = Instant.now().toString()
                        _excludedShowIds.value = _excludedShowIds.value + titleId
                    }
                }
        }
    }

    private suspend fun maybeRefreshStaleCatalog() {
        val lastAt = appPreferences.lastCatalogRefreshAt.first()
        val ageMs = System.currentTimeMillis() - lastAt
        // 86_400_000 ms is 24 h. A stored time of 0 always counts as stale.
        if (ageMs < 86_400_000L) {
            SafeLog.d("HomeViewModel", "Catalog refresh: cache is ${ageMs}ms old (< 86400000ms) — skipping")
            return
        }
        SafeLog.d("HomeViewModel", "Catalog refresh: cache is ${ageMs}ms old — triggering background refresh")
        // The time is stamped before the refetch runs, so further calls skip for 24 h whether
        // or not it succeeds.
        appPreferences.setLastCatalogRefreshAt(System.currentTimeMillis())
        _forceRefresh.value = _forceRefresh.value + 1
    }

    suspend fun computeContinueWatching(
        history: List<WatchHistoryEntity>,
        profileId: String?,
        traktConnected: Boolean,
        traktWatched: Map<String, Set<Pair<Int, Int>>>,
        hidden: Set<String>,
        excluded: Set<String>,
    ): List<ContentItem> {
        // Without a profile, no addon lookup or mirror fetch runs.
        if (profileId == null) return emptyList()

        // Prefer the user's installed Cinemeta addon; fall back to the public instance.
        val cinemetaBase = runCatching {
            // first() takes only the current addon list; a thrown error or no matching addon also
            // falls back to the public instance.
            catalogRepository.getEnabledAddons().first()
                .firstOrNull { it.manifestUrl.lowercase(Locale.ROOT).contains("cinemeta") }
                ?.manifestUrl
                ?.removeSuffix("/manifest.json")
        }.getOrNull() ?: "https://v3-cinemeta.strem.io"

        // Grouping by cwTitleId collapses several episodes of one title into a single candidate
        // id.
        val historyIds = history.groupBy { cwTitleId(it.id) }.keys
        val traktShowIds = if (traktConnected) traktWatched.keys else emptySet()
        // Set union, so a title in both local history and Trakt is listed once.
        val candidateIds = historyIds + traktShowIds
        val effectiveExclusions = resolveEffectiveExclusions(excluded, traktShowIds, traktConnected)
        // Hidden and excluded ids are removed after the union, so they filter both sources.
        val visibleIds = candidateIds - hidden - effectiveExclusions

        // Without Trakt, no mirror pages are fetched.
        val mirror: CwMirror = if (!traktConnected) {
            NoCwMirror
        } else {
            BatchedCwMirror.load(visibleIds) { ids, offset, limit ->
                traktWatchedRepository.fetchMirrorPage(profileId, ids, offset, limit)
            }
        }

        // Progress synced from another device names no title: the card takes it (and the poster) from the title's meta.
        return cwBuilder.buildAll(history, visibleIds, traktConnected, cinemetaBase, traktWatched, mirror).map { item ->
            if (item.name.isNotBlank()) item
            else catalogRepository.getOrFetchMeta(cinemetaBase, item.type, item.id)?.let { item.copy(name = it.name, poster = item.poster ?: it.poster) } ?: item
        }
    }

    fun cwDedupeKey(inputs: CwInputs): CwDedupeKey = CwDedupeKey(
        cwHistorySignature(inputs.history),
        inputs.profileId,
        inputs.traktConnected,
        inputs.watched,
        inputs.hidden,
        inputs.excluded,
        inputs.language,
    )

    // Progress is bucketed into 5% steps so small playback ticks don't change the signature.
    fun cwHistorySignature(history: List<WatchHistoryEntity>): List<String> =
        history.sortedByDescending { it.id }.map { entity ->
            val bucket = if (entity.durationMs > 0L) entity.progressMs * 20L / entity.durationMs else 0L
            "${entity.id}|${entity.type}|${entity.season}|${entity.episode}|${entity.title}|$bucket"
        }


    /**
     * Mirrors CwInputs with history reduced to a list of strings, so data-class equality compares
     * those strings and the other fields rather than whole history entities.
     */
    data class CwDedupeKey(
        val historySig: List<String>,
        val profileId: String?,
        val traktConnected: Boolean,
        val watched: Map<String, Set<Pair<Int, Int>>>,
        val hidden: Set<String>,
        val excluded: Set<String>,
        val language: String = "",
    )

    data class CwInputs(
        val history: List<WatchHistoryEntity>,
        val profileId: String?,
        val traktConnected: Boolean,
        val watched: Map<String, Set<Pair<Int, Int>>>,
        val hidden: Set<String>,
        val excluded: Set<String>,
        val language: String = "",
    )

    data class KidsFilter(
        val isKids: Boolean,
        val band: KidsBand,
    )


    fun launchLocalization(items: List<ContentItem>, lang: String) {
        val inFlight = localizing.getOrPut(lang) { ConcurrentHashMap.newKeySet() }
        items
            .distinctBy { it.id }
            .filter { it.id.startsWith("tt") && inFlight.add(it.id) }
            .forEach { item ->
                viewModelScope.launch {
                    try {
                        val loc =
                            contentLocalizationRepository.localize(
                                imdbId = item.id,
                                type = item.type,
                                language = lang
                            )
                        // A result is dropped if the language changed while
                        // the request was running, so titles in an old
                        // language never overwrite the current one.
                        if (loc != null && currentLanguage.value == lang) {
                            _state.update { current ->
                                current.copy(
                                    localizedTitles =
                                        current.localizedTitles +
                                            (item.id to
                                                loc)
                                )
                            }
                        }
                    } finally {
                        // Removed even on failure or cancellation, so a
                        // later call can retry the id.
                        inFlight.remove(item.id)
                    }
                }
            }
    }

    /**
     * Pull the remote my-list rows and add each one to the local list.
     */
    private suspend fun pullMyListForProfile(profileId: String) {
        val result = myListSyncRepo.pullAll(profileId)
        result.onSuccess { remote ->
            remote.forEach { row ->
                myListRepository.add(
                    MyListEntity(
                        row.contentId,
                        row.contentType,
                        row.title ?: "",
                        row.posterUrl,
                        null,
                        null,
                        null
                    )
                )
            }
            SafeLog.d("HomeViewModel", "MyListSync: pulled ${remote.size} rows for profileId=$profileId")
        }.onFailure { e ->
            SafeLog.w("HomeViewModel", "MyListSync: pull failed for profileId=$profileId — ${e.message}")
        }
    }

    /**
     * LWW pull. For each content_id in remote, compare the newest non-finished remote updated_at
     * with the local lastWatched. If the remote is newer, rebuild the local row with remote data.
     */
    internal suspend fun pullProgressForProfile(profileId: String) {
        val result = progressSyncRepo.pullAll(profileId)
        result.onSuccess { remote ->
            // Only rows that actually change are collected and written.
            val localUpdates = mutableListOf<WatchHistoryEntity>()
            // One getById lookup per contentId, so all remote rows for a title are judged
            // together.
            remote.groupBy { it.contentId }.forEach { (contentId, rows) ->
                val local = watchHistoryRepository.getById(contentId)

                // If the remote row matching the local position is older than the local
                // lastWatched, move the local lastWatched back to the remote timestamp.
                var currentLocal = local
                if (local != null) {
                    // Remote null season or episode is compared as 0.
                    val matchingRemote = rows.firstOrNull {
                        (it.season ?: 0) == local.season &&
                        (it.episode ?: 0) == local.episode &&
                        it.positionMs == local.progressMs
                    }
                    // 0L means no matching row, and the guard below skips it.
                    val remoteMs = if (matchingRemote != null) parseIsoMs(matchingRemote.updatedAt) else 0L
                    if (remoteMs > 0L && local.lastWatchedAt > remoteMs) {
                        // Update local row's lastWatched only
                        currentLocal = local.copy(lastWatchedAt = remoteMs)
                    }
                }

                // Identity check: currentLocal is a new object only when the lastWatched copy
                // above ran, so localChange is non-null only for that case.
                val localChange: WatchHistoryEntity? = if (currentLocal !== local) currentLocal else null

                // Step 2: non-finished rows — LWW by updated_at
                val nonFinished = rows.filter { !it.finished }
                // On equal timestamps the first such row is kept.
                val nonFinishedTopRow = nonFinished.maxByOrNull { parseIsoMs(it.updatedAt) }
                var updatedLocal: WatchHistoryEntity? = localChange
                
                if (nonFinishedTopRow != null) {
                    val topTs = parseIsoMs(nonFinishedTopRow.updatedAt)
                    
                    // If the remote has any newer finished row, do not let older non-finished rows overwrite the local row.
                    val hasNewerCompleted = rows.any { it.finished && parseIsoMs(it.updatedAt) > topTs }
                    
                    val interesting = !hasNewerCompleted
                    // Write when local row is absent OR remote is genuinely newer than current local.
                    if (interesting && (currentLocal == null || currentLocal.lastWatchedAt < topTs)) {
                        // Replaces any localChange and receives currentLocal, so the rebuild sees
                        // the adjusted lastWatched.
                        updatedLocal = buildRemoteProgressEntity(nonFinishedTopRow, currentLocal, topTs)
                    }
                }

                updatedLocal?.let { localUpdates.add(it) }
            }
            // Apply all collected changes in one batch.
            watchHistoryRepository.applyBatch(localUpdates, emptyList())
            SafeLog.d("HomeViewModel", "ProgressSync: pulled ${remote.size} rows, ${localUpdates.size} local rows updated")
        }.onFailure { e ->
            SafeLog.w("HomeViewModel", "ProgressSync: pull failed for profileId=$profileId — ${e.message}")
        }
    }

    /**
     * Load this profile's settings from Supabase and apply immediately.
     * Remote is always the source of truth on profile selection.
     */
    private suspend fun pullSettingsForProfile(profileId: String) {
        // Set before any local write, so every preference change below happens while the flag is
        // true.
        coordinator.isApplyingRemote = true
        try {
            val result = settingsSyncRepo.pull(profileId)
            result.exceptionOrNull()?.let { e ->
                SafeLog.w("HomeViewModel", "SettingsSync: pull failed for profileId=$profileId — ${e.message}")
                // This returns from pullSettingsForProfile, not just the lambda, leaving local
                // settings untouched.
                return
            }
            val remote = result.getOrNull()

            if (remote == null) {
                // New profile — no remote data yet. Use first-launch defaults for sync settings,
                // then mirror the welcome language into subtitle_lang.
                applySyncedPlayback(SyncedPlaybackSettings.DEFAULTS)
                val welcomeLang = appPreferences.welcomeLanguage.first()
                // A blank welcome language keeps the existing subtitle setting.
                if (!welcomeLang.isNullOrBlank()) {
                    appPreferences.setSubtitleLanguage(welcomeLang)
                }
                // Tell the coordinator which profile the local store represents.
                coordinator.localSettingsProfileId = profileId
                // Upload the seeded local settings.
                val local = settingsSyncRepo.localSettings().first()
                // A failed upload is only logged; the seeded local values and the coordinator's
                // profile id stay set.
                val pushResult = settingsSyncRepo.push(profileId, local)
                pushResult.exceptionOrNull()?.let { e ->
                    SafeLog.w("HomeViewModel", "SettingsSync: upload failed — ${e.message}")
                }
                return
            }

            // Remote wins: apply audio/subtitle lang and playback settings
            remote.appLocale?.let { appPreferences.setAppLocale(it) }
            remote.subtitleLanguage?.let { appPreferences.setSubtitleLanguage(it) }
            applySyncedPlayback(SyncedPlaybackSettings.fromRow(remote))

            // Tell the coordinator which profile the local store represents.
            coordinator.localSettingsProfileId = profileId
            // Backfill: if remote is missing timing fields, push the local store's
            // current values once.
            val data = remote.data
            // One missing timing key is enough to trigger a push, and a null data map counts as
            // all missing.
            val needsBackfill = UserSettingsSyncRepository.TIMING_KEYS.any {
                data == null || !data.containsKey(it)
            }
            if (needsBackfill) {
                val local = settingsSyncRepo.localSettings().first()
                val pushResult = settingsSyncRepo.push(profileId, local)
                pushResult.exceptionOrNull()?.let { e ->
                    SafeLog.w("HomeViewModel", "SettingsSync: upload failed — ${e.message}")
                }
            }

            SafeLog.d("HomeViewModel", "SettingsSync: pulled settings for profileId=$profileId")
        } finally {
            // The finally block runs on every exit, including both early returns and a thrown
            // exception, so the flag is always cleared and the timestamp recorded.
            coordinator.lastRemoteApplyAt = System.currentTimeMillis()
            coordinator.isApplyingRemote = false
        }
    }

    /** Writes the synced playback settings into the local preferences. */
    private suspend fun applySyncedPlayback(settings: SyncedPlaybackSettings) {
        appPreferences.setAutoplayNext(settings.autoplayNext)
        appPreferences.setAutoplayPreviews(settings.autoplayPreviews)
        appPreferences.setPreferredQuality(settings.preferredQuality)
        appPreferences.setPreferLanguageStreams(settings.preferLanguageStreams)
        appPreferences.setShowLiveTvTab(settings.showLiveTvTab)
        appPreferences.setBackgroundPlay(settings.backgroundPlay)
        appPreferences.setNextPopupSeconds(settings.nextPopupSeconds)
        appPreferences.setAutoplayCountdownSeconds(settings.autoplayCountdownSeconds)
        appPreferences.setSeekStepSeconds(settings.seekStepSeconds)
    }

    private fun buildRemoteProgressEntity(
        remote: RemoteWatchProgressLite,
        existing: WatchHistoryEntity?,
        remoteTs: Long,
    ): WatchHistoryEntity {
        // A null season or episode is stored as 0.
        val season = remote.season ?: 0
        val episode = remote.episode ?: 0
        // A remote timestamp of zero or below counts as missing, and the current time is used
        // instead.
        val updatedAt = if (remoteTs > 0L) remoteTs else System.currentTimeMillis()
        // An existing row keeps its title and any other fields not set here. A new row starts with
        // an empty title.
        return existing?.copy(
            progressMs = remote.positionMs,
            durationMs = remote.durationMs,
            season = season,
            episode = episode,
            lastWatchedAt = updatedAt,
        ) ?: WatchHistoryEntity(
            id = remote.contentId,
            type = remote.contentType,
            title = "",
            progressMs = remote.positionMs,
            durationMs = remote.durationMs,
            season = season,
            episode = episode,
            lastWatchedAt = updatedAt,
        )
    }

    // Returns 0 for null or unparseable input. The offset form is tried first, then the
    // instant form.
    private fun parseIsoMs(iso: String?): Long {
        if (iso == null) return 0L
        return runCatching { OffsetDateTime.parse(iso).toInstant().toEpochMilli() }.getOrNull()
            ?: runCatching { java.time.Instant.parse(iso).toEpochMilli() }.getOrNull()
            ?: 0L
    }

    /**
     * Apply the "never resurrect a user-hidden show" policy across the
     * [excluded] set.
     *
     * For every contentId that carries a cached `excludedAt` timestamp and
     * appears in [traktShowIds], we diff it against the show's most recent
     * watch timestamp in Trakt:
     *
     *  - `traktLastWatchedAt > excludedAt`  →  the user has kept watching on
     *    Trakt's side since hiding. The exclusion expires, the show is
     *    dropped from the effective exclusion set and restored to Continue
     *    Watching.
     *  - otherwise                          →  still hidden.
     *
     * Shows with no cached timestamp stay excluded. When Trakt is not
     * connected, or nothing is excluded, [excluded] is returned untouched.
     */
    private suspend fun resolveEffectiveExclusions(
        excluded: Set<String>,
        traktShowIds: Set<String>,
        traktConnected: Boolean,
    ): Set<String> {
        if (!traktConnected || excluded.isEmpty()) return excluded
        val effective = mutableSetOf<String>()
        val toRestore = mutableListOf<String>()
        for (contentId in excluded) {
            // A missing or unparseable cached timestamp yields null, which keeps the show
            // excluded.
            val excludedAt = excludedAtByShow[contentId]
                ?.let { runCatching { Instant.parse(it) }.getOrNull() }
            // Trakt progress is fetched once per excluded show, and only for shows present in the
            // Trakt history.
            val traktLastWatchedAt = if (contentId in traktShowIds) {
                getTraktProgress(contentId)?.lastWatchedAt
                    ?.let { runCatching { Instant.parse(it) }.getOrNull() }
            } else null
            // The comparison is strict, so a last watch equal to excludedAt does not clear the
            // exclusion.
            val newWatchCutsIn = excludedAt != null &&
                traktLastWatchedAt != null &&
                traktLastWatchedAt.isAfter(excludedAt)
            SafeLog.d(
                "HomeViewModel",
                "CW exclusion check: $contentId " +
                    "excludedAt=$excludedAt " +
                    "traktLastWatchedAt=$traktLastWatchedAt " +
                    "inTraktHistory=${contentId in traktShowIds} " +
                    "-> ${if (newWatchCutsIn) "CLEARING" else "stays excluded"}",
            )
            if (newWatchCutsIn) toRestore.add(contentId) else effective.add(contentId)
        }
        // Restore the shows whose exclusion was cleared by newer Trakt progress.
        if (toRestore.isNotEmpty()) {
            SafeLog.d(
                "HomeViewModel",
                "CW exclusion policy: clearing ${toRestore.size} stale " +
                    "exclusion(s) with newer Trakt progress: $toRestore",
            )
            // Restored shows are left out of the returned set, so callers do not filter them.
            toRestore.forEach { restoreToCw(it) }
        }
        return effective
    }

    // Returns the cached progress for a show if fresh within the TTL. Otherwise, once the
    // bulk pull has succeeded, pulls the show's progress on its own and caches it.
    private suspend fun getTraktProgress(imdbId: String): TraktShowProgressResponse? {
        ensureBulkProgressFresh()
        // The lock is released before any network call, so a slow fetch never blocks cache
        // reads for other shows.
        progressCacheMutex.withLock {
            progressCache[imdbId]?.let { cached ->
                if (System.currentTimeMillis() - cached.cachedAt < progressCacheTtlMs) return cached.response
            }
        }
        // No per show request unless the bulk pull has succeeded
        if (!bulkProgressSucceeded) return null
        // Per show fetch, limited by the fallback semaphore; any failure yields null
        return try {
            progressFallbackSemaphore.withPermit {
                val response = traktService.getShowProgressWatched(imdbId)
                progressCacheMutex.withLock { progressCache[imdbId] = CachedProgress(response, System.currentTimeMillis()) }
                response
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            null
        }
    }

    private suspend fun clearProgressCache() {
        progressCacheMutex.withLock { progressCache.clear() }
        bulkProgressFetchedAt = 0L
        bulkProgressSucceeded = false
    }

    // ---------------------------------------------------------------------------
    // Bulk progress pre-fetch
    // ---------------------------------------------------------------------------

    private suspend fun ensureBulkProgressFresh(): Unit =
        bulkProgressMutex.withLock {
            // bulkProgressFetchedAt starts at 0, so the first call always fetches.
            val age = System.currentTimeMillis() - bulkProgressFetchedAt
            if (age >= progressCacheTtlMs) {
                val failure = runCatching {
                    var page = 1
                    var total = 0
                    while (true) {
                        val items = traktService.getSyncProgressWatched(page = page, limit = 250)
                        if (items.isEmpty()) break
                        // The time is taken once per page, so all shows on a page share one
                        // cachedAt.
                        val now = System.currentTimeMillis()
                        // Cache entries are written page by page, so a failure on a later page
                        // keeps the entries already stored from earlier pages.
                        progressCacheMutex.withLock {
                            for (item in items) {
                                // The cache is keyed by IMDb id. Shows without one are never
                                // cached.
                                val imdb = item.show.ids.imdb ?: continue
                                progressCache[imdb] = CachedProgress(response = item.progress, cachedAt = now)
                            }
                        }
                        total += items.size
                        // A page shorter than 250 is taken as the last. If the total is an exact
                        // multiple of 250, one more request returns empty and ends the loop.
                        if (items.size < 250) break
                        page++
                    }
                    SafeLog.d("HomeViewModel", "bulkProgress: fetched $total shows across $page page(s)")
                }.exceptionOrNull()
                if (failure != null) {
                    SafeLog.w(
                        "HomeViewModel",
                        "bulkProgress: /sync/progress/watched failed: ${failure.message}",
                    )
                }
                // On success or 429, stamp the fetch time so the next call waits out the TTL.
                // On other failures, leave the timestamp alone so the next call retries.
                val is429 = (failure as? HttpException)?.code() == 429
                if (failure == null || is429) {
                    bulkProgressFetchedAt = System.currentTimeMillis()
                }
                // A 429 stamps the fetch time but still counts as a failure here, so this flag is
                // true only after every page loaded.
                bulkProgressSucceeded = failure == null
            } else {
                SafeLog.d(
                    "HomeViewModel",
                    "bulkProgress: ${age}ms old — skipping /sync/progress/watched",
                )
            }
        }

    // ---------------------------------------------------------------------------
    // Paginated fetch helper — fetches all pages, stopping when a page is short.
    // ---------------------------------------------------------------------------

    private suspend fun <T> fetchAllPages(
        pageSize: Int = 100,
        fetch: suspend (page: Int, limit: Int) -> List<T>,
    ): List<T> {
        val results = mutableListOf<T>()
        var page = 1
        while (true) {
            val batch = fetch(page, pageSize)
            results += batch
            // An empty first page returns an empty list. As above, an exact multiple of pageSize
            // costs one extra call that returns empty.
            if (batch.size < pageSize) break
            page++
        }
        return results
    }

    suspend fun loadKidsRows(
        band: KidsBand,
        force: Boolean = false,
    ) {
        val now = System.currentTimeMillis()
        val cached =
            KIDS_ROW_SPECS.mapNotNull { spec ->
                val key = kidsRowCacheKey(spec, band, currentLanguage.value)
                val rows = catalogRepository.getHomeRow(key) ?: return@mapNotNull null
                Triple(spec, rows, catalogRepository.getHomeRowSavedAt(key) ?: 0L)
            }
        val cachedRows = cached.mapNotNull { (spec, rows) -> spec.toRow(rows) }
        // Cached rows are shown before any network fetch.
        if (cachedRows.isNotEmpty()) {
            _kidsRows.value = cachedRows
            launchLocalization(cachedRows.flatMap { it.items }, currentLanguage.value)
        }
        // Fresh only if every spec has a cached row saved within 24 h; a missing row or
        // saved-at time (read as 0) forces a fetch.
        val allFresh = cached.size == KIDS_ROW_SPECS.size && cached.all { (_, _, at) -> now - at < 86_400_000L }
        if (!force && allFresh) {
            SafeLog.d("HomeViewModel", "Kids rows (band ${band.name}): ${cachedRows.size} rows from cache, fresh")
            return
        }
        // Shared by all parallel row fetches: at most 10 ID lookups at a time.
        val idLookups = Semaphore(10)
        val rows =
            coroutineScope {
                KIDS_ROW_SPECS.map { spec ->
                    async {
                        val fetched = fetchKidsRows(spec, band, idLookups, cachedRows)
                        spec.toRow(fetched)
                    }
                }.awaitAll().filterNotNull()
            }
        // If no row comes back, the rows already shown are kept.
        if (rows.isNotEmpty()) {
            _kidsRows.value = rows
            launchLocalization(rows.flatMap { it.items }, currentLanguage.value)
            SafeLog.d("HomeViewModel", "Kids rows (band ${band.name}): ${rows.joinToString { "${it.title}=${it.items.size}" }}")
        }
    }

    /**
     * The items of the kids row [spec], fetched afresh and cached for the band and language; when
     * the fetch fails, the items of the cached row stay.
     */
    private suspend fun fetchKidsRows(
        spec: KidsRowSpec,
        band: KidsBand,
        idLookups: Semaphore,
        cachedRows: List<HomeContentRow>,
    ): List<ContentItem> = try {
        fetchKidsRow(spec, band, idLookups).also { items ->
            if (items.isNotEmpty()) catalogRepository.saveHomeRow(kidsRowCacheKey(spec, band, currentLanguage.value), items)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        SafeLog.w("HomeViewModel", "Kids row ${spec.id} failed: ${e.message}")
        cachedRows.firstOrNull { it.kind == "kids_${spec.id}" }?.items.orEmpty()
    }

    // ---------------------------------------------------------------------------
    // Fetch and map a single kids row from the first two TMDB discover pages.
    // ---------------------------------------------------------------------------

    private suspend fun fetchKidsRow(
        spec: KidsRowSpec,
        band: KidsBand,
        idLookups: Semaphore?,
    ): List<ContentItem> {
        val discovered = ArrayList<TmdbDiscoverItem>()
        // Both pages are fetched in order. The distinctBy below keeps the first copy of an id that
        // appears on both.
        for (page in 1..2) {
            discovered += if (spec.type == "movie") {
                tmdbService.discoverKidsMovies(
                    certificationLte = band.movieCertLte,
                    withGenres = spec.genres,
                    page = page,
                    language = currentLanguage.value,
                ).results
            } else {
                tmdbService.discoverKidsShows(
                    withGenres = spec.genres ?: "",
                    page = page,
                    language = currentLanguage.value,
                ).results
            }
        }
        // Drop items with no poster — they produce blank tiles.
        val candidates = discovered.filter { it.posterPath != null }.distinctBy { it.id }
        return coroutineScope { candidates.fetchKidsRowContent(idLookups, spec) }
    }

    /** The titles of the discovered items that have an IMDb id, in order; [idLookups] bounds the lookups. */
    private suspend fun List<TmdbDiscoverItem>.fetchKidsRowContent(
        idLookups: Semaphore?,
        spec: KidsRowSpec,
    ): List<ContentItem> = coroutineScope {
        map { item ->
            async {
                val resolve = suspend { if (spec.type == "movie") resolveNewMovieItem(item) else resolveNewSeriesItem(item) }
                if (idLookups == null) resolve() else idLookups.withPermit { resolve() }
            }
        }.awaitAll().filterNotNull()
    }

    private suspend fun resolveNewMovieItem(item: TmdbDiscoverItem): ContentItem? {
        // Any failure fetching external ids yields null, and the item is then dropped.
        val imdbId = try {
            tmdbService.getMovieExternalIds(item.id).imdbId
        } catch (_: Throwable) {
            null
        }
        if (imdbId.isNullOrBlank()) return null
        val title = item.title ?: item.name ?: return null
        // Locale.ROOT keeps the decimal point regardless of device locale, so 7.25 becomes "7.3".
        // A zero voteAverage gives no rating. The year is the first four characters of
        // releaseDate.
        return ContentItem(
            id = imdbId,
            type = "movie",
            name = title,
            poster = TmdbService.posterUrl(item.posterPath),
            background = TmdbService.backdropUrl(item.backdropPath),
            description = item.overview,
            year = item.releaseDate?.take(4),
            imdbRating = if (item.voteAverage > 0) String.format(Locale.ROOT, "%.1f", item.voteAverage) else null,
        )
    }

    private suspend fun resolveNewSeriesItem(tmdbItem: TmdbDiscoverItem): ContentItem? {
        val imdbId = try {
            tmdbService.getTvExternalIds(tmdbItem.id).imdbId
        } catch (_: Throwable) { null }

        // A failed or blank IMDb lookup yields null, so the caller gets no item.
        val effectiveId = imdbId?.takeIf { it.isNotBlank() } ?: return null
        val title      = tmdbItem.name ?: tmdbItem.title ?: return null
        val year       = tmdbItem.firstAirDate?.take(4)
        // A zero average counts as unrated; Locale.ROOT keeps a dot decimal, so 7.46 becomes
        // "7.5".
        val rating     = tmdbItem.voteAverage.takeIf { it > 0 }?.let { String.format(Locale.ROOT, "%.1f", it) }

        return ContentItem(
            id           = effectiveId,
            type         = "series",
            name         = title,
            poster       = TmdbService.posterUrl(tmdbItem.posterPath),
            background   = TmdbService.backdropUrl(tmdbItem.backdropPath),
            description  = tmdbItem.overview,
            releaseInfo  = year,
            imdbRating   = rating,
        )
    }

    /**
     * Pull the profile's Trakt link from Supabase and write its OAuth tokens
     * and Trakt user id into [appPreferences]. No-op when the row is missing.
     */
    private suspend fun pullTraktForProfile(profileId: String) {
        val result = traktSyncRepo.pull(profileId)
        result.getOrNull()?.let { link ->
            val expiresAtMs = link.expiresAt?.takeIf { it.isNotBlank() }?.let {
                // An unparseable expiresAt counts as 0 ms, so the token is saved with zero
                // remaining lifetime rather than aborting the pull.
                try { Instant.parse(it).toEpochMilli() } catch (_: Exception) { 0L }
            } ?: 0L
            // Integer division truncates, so an expiry 3_600_500 ms ahead gives 3600 s. An expiry
            // already in the past gives 0.
            val now = System.currentTimeMillis()
            // Remaining token lifetime in seconds, clamped to the Int range.
            val ttlSeconds = ((expiresAtMs - now) / 1000L)
                .coerceAtLeast(0L)
                .coerceAtMost(Int.MAX_VALUE.toLong())
                .toInt()
            appPreferences.saveTraktTokensFor(
                profileId = profileId,
                accessToken = link.accessToken,
                refreshToken = link.refreshToken,
                expiresIn = ttlSeconds,
            )
            // When the link carries no Trakt user id, the stored username is left as it was, not
            // cleared.
            link.traktUserId?.let { appPreferences.saveTraktUsernameFor(profileId, it) }
            SafeLog.d("HomeViewModel", "TraktSync: pulled trakt link for profileId=$profileId")
        }
        // The success and failure branches are independent. On failure the preferences are not
        // touched.
        result.exceptionOrNull()?.let { e ->
            SafeLog.w("HomeViewModel", "TraktSync: pull failed for profileId=$profileId — ${e.message}")
        }
    }

    internal suspend fun syncFromTrakt(profileId: String) {
        // A failed refresh is ignored, and the token is read afterwards so a refreshed one is
        // used.
        runCatching { traktRepository.tryRefreshToken() }
        val traktToken = appPreferences.traktAccessTokenFor(profileId).first()
        // Without a token, no sync runs and the progress cache stays as it is.
        if (traktToken.isNullOrBlank()) return

        // Run all syncs independently — one failure should not block others
        runCatching { syncTraktPlayback() }
        runCatching { syncTraktWatchlist() }
        runCatching { syncTraktCalendar() }
        runCatching { syncTraktHistoryRows() }
        runCatching { syncTraktWatched(profileId) }
        // This runs even when every sync above failed.
        clearProgressCache()
    }

    private suspend fun syncTraktCalendar() {
        // Locale.US keeps the digits ASCII, and the date uses the device time zone.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        val movies = traktService.getCalendarMovies(today, days = 90)
        if (movies.isNotEmpty()) {
            val items = movies.mapNotNull { entry ->
                val imdbId = entry.movie.ids.imdb ?: return@mapNotNull null
                ContentItem(
                    id          = imdbId,
                    type        = "movie",
                    name        = entry.movie.title,
                    poster      = "https://images.metahub.space/poster/medium/$imdbId/img",
                    background  = "https://images.metahub.space/background/medium/$imdbId/img",
                    description = entry.released?.let { AppStrings.get(appContext, R.string.home_releases, formatTraktDate(it)) },
                    releaseInfo = entry.movie.year?.toString(),
                )
            }
            // An empty result leaves the saved row and the current list as they were.
            if (items.isNotEmpty()) {
                catalogRepository.saveHomeRow(CACHE_KEY_UPCOMING_MOVIES, items)
                _upcomingMovies.value = items
            }
        }

        val shows = traktService.getCalendarShows(today, days = 30)
        if (shows.isNotEmpty()) {
            val items = shows
                .groupBy { it.show.ids.imdb ?: "trakt:${it.show.ids.trakt}" }
                .mapNotNull { (_, episodes) ->
                    val first = episodes.minByOrNull { it.firstAired ?: "" } ?: return@mapNotNull null
                    // Series without an IMDb id are dropped here, because the id and both artwork
                    // URLs are built from it.
                    val imdbId = first.show.ids.imdb ?: return@mapNotNull null
                    // Season and episode numbers are zero-padded to two digits, so season 1,
                    // episode 5 becomes "S01E05".
                    val s = first.episode.season.toString().padStart(2, '0')
                    val e = first.episode.number.toString().padStart(2, '0')
                    // take(10) keeps only the leading date part of the air timestamp.
                    val airDate = first.firstAired?.let { " • ${formatTraktDate(it.take(10))}" } ?: ""
                    ContentItem(
                        id          = imdbId,
                        type        = "series",
                        name        = first.show.title,
                        poster      = "https://images.metahub.space/poster/medium/$imdbId/img",
                        background  = "https://images.metahub.space/background/medium/$imdbId/img",
                        description = "S${s}E${e}$airDate",
                        releaseInfo = first.show.year?.toString(),
                    )
                }
            // An empty result leaves the saved row and the current list as they were.
            if (items.isNotEmpty()) {
                catalogRepository.saveHomeRow(CACHE_KEY_UPCOMING_SHOWS, items)
                _upcomingShows.value = items
            }
        }
    }

    private suspend fun syncTraktHistoryRows() {
        // Only the first page of up to 50 entries is read. An empty result returns before the
        // cached row is touched or reconciliation runs.
        val allHistory = traktService.getHistory(page = 1, limit = 50)
        if (allHistory.isEmpty()) return

        // Map Trakt history entries to home-row items with Metahub artwork.
        val enrichedHistory = allHistory.mapNotNull { item ->
            when (item.type) {
                "movie" -> {
                    val m = item.movie ?: return@mapNotNull null
                    val imdbId = m.ids.imdb ?: return@mapNotNull null
                    ContentItem(
                        id = imdbId, type = "movie",
                        name = m.title,
                        poster = "https://images.metahub.space/poster/medium/$imdbId/img",
                        background = "https://images.metahub.space/background/medium/$imdbId/img",
                        description = item.watchedAt?.let { AppStrings.get(appContext, R.string.home_watched, formatRelativeTime(it)) },
                        year = m.year?.toString()
                    )
                }
                "episode" -> {
                    val show = item.show ?: return@mapNotNull null
                    val imdbId = show.ids.imdb ?: return@mapNotNull null
                    val ep = item.episode ?: return@mapNotNull null
                    // Pads to two digits: season 3 episode 7 gives "S03E07". Numbers of 100 or
                    // more keep all their digits.
                    val s = ep.season.toString().padStart(2, '0')
                    val e = ep.number.toString().padStart(2, '0')
                    val timeInfo = item.watchedAt?.let { " • ${AppStrings.get(appContext, R.string.home_watched, formatRelativeTime(it))}" } ?: ""
                    ContentItem(
                        id = "$imdbId:${ep.season}:${ep.number}", type = "series",
                        name = show.title,
                        poster = "https://images.metahub.space/poster/medium/$imdbId/img",
                        background = "https://images.metahub.space/background/medium/$imdbId/img",
                        description = "S${s}E${e}$timeInfo"
                    )
                }
                else -> null
            }
        }
        // Keeps the first occurrence of each id, so repeated watches of one movie or episode show
        // once. Different episodes of the same show stay separate.
        val distinctEnriched = enrichedHistory.distinctBy { it.id }
        // If every entry was dropped, the previously saved row is kept instead of being replaced
        // with an empty list.
        if (distinctEnriched.isNotEmpty()) {
            catalogRepository.saveHomeRow(CACHE_KEY_TRAKT_HISTORY, distinctEnriched)
            _allTraktHistory.value = distinctEnriched
        }

        try { reconcileWatched(allHistory) } catch (_: Throwable) {
            // Non-fatal: a failed reconciliation doesn't fail the sync.
        }
    }

    private suspend fun reconcileWatched(historyItems: List<TraktHistoryItem>) {
        val toSave = mutableListOf<String>()
        for (item in historyItems) {
            when (item.type) {
                "movie" -> {
                    // Movies are keyed by IMDb id alone. Episodes are keyed
                    // "imdbId:season:number". Entries without an IMDb id, or episodes without
                    // episode data, are skipped.
                    val imdb = item.movie?.ids?.imdb
                    if (imdb != null) toSave.add(imdb)
                }
                "episode" -> {
                    val imdb = item.show?.ids?.imdb
                    val ep = item.episode ?: continue
                    if (imdb != null) toSave.add("$imdb:${ep.season}:${ep.number}")
                }
            }
        }
        watchHistoryRepository.applyBatch(add = emptyList(), remove = toSave)
    }

    /** Fetch server-side playback progress for in-progress items. */
    private suspend fun syncTraktPlayback() {
        val items = traktService.getPlayback()

        val toInsert = mutableListOf<WatchHistoryEntity>()
        val toDelete = mutableListOf<String>()

        for (item in items) {
            val pausedAt = parsePausedAt(item.pausedAt)
            val media = (if (item.type == "movie") item.movie else item.show) ?: continue
            val imdbId = media.ids.imdb ?: continue
            val ep = item.episode
            // Episodes use the same "imdb:season:episode" id as the history row, so both sources
            // refer to one episode entry.
            val id = when (item.type) {
                "movie" -> imdbId
                "episode" -> ep?.let { "$imdbId:${it.season}:${it.number}" } ?: continue
                else -> continue
            }
            // Playback at 90% or more counts as finished, so the local in-progress row is
            // removed rather than updated.
            if (item.progress >= 90.0) { toDelete.add(id); continue }
            val existing = watchHistoryRepository.getById(id)
            val existingProgress = if (existing != null && existing.durationMs > 0)
                existing.progressMs.toDouble() / existing.durationMs * 100.0 else 0.0
            // Local rows are only overwritten when the server is more than 2 points ahead,
            // which avoids churn from small differences. For example, local 30000/100000
            // is 30%: server 31.5 leaves it unchanged, while server 33 becomes 33000 ms.
            // An existing row with zero duration is left untouched.
            if (item.progress > existingProgress + 2.0 && existing != null && existing.durationMs > 0)
                toInsert.add(existing.copy(
                    progressMs = (item.progress / 100.0 * existing.durationMs).toLong(),
                    lastWatchedAt = pausedAt
                ))
            else if (existing == null)
                // No real duration is known here, so duration is fixed at 100000 ms and
                // progress is stored as percent × 1000. The ratio then reproduces the
                // percentage. For example, 42.5% becomes 42500 of 100000.
                toInsert.add(WatchHistoryEntity(
                    id = id, type = if (item.type == "movie") "movie" else "series", title = media.title,
                    posterUrl = "https://images.metahub.space/poster/medium/$imdbId/img",
                    backdropUrl = "https://images.metahub.space/background/medium/$imdbId/img",
                    progressMs = (item.progress * 1000.0).toLong(), durationMs = 100000L,
                    season = ep?.season ?: 0, episode = ep?.number ?: 0, lastWatchedAt = pausedAt
                ))
        }
        // Inserts and deletes are collected first and then applied in a single call after the
        // loop.
        watchHistoryRepository.applyBatch(toInsert, toDelete)
    }

    /**
     * Trakt one-way sync: pulls watched history and merges it into the profile
     * mirror. Skipped when no user is signed in.
     */
    private suspend fun syncTraktWatched(profileId: String) {
        val userId = authRepo.getCurrentUserId() ?: return
        val showsResult = runCatching {
            fetchAllPages { page, size -> traktService.getWatchedShows(page, size) }
        }
        val moviesResult = runCatching {
            fetchAllPages { page, size -> traktService.getWatchedMovies(page, size) }
        }
        // A failed fetch counts as no pages, so that half of the sync does nothing this round.
        val showPages = showsResult.getOrDefault(emptyList())
        val moviePages = moviesResult.getOrDefault(emptyList())

        // Delta gate, part 1: the watched/shows endpoint carries a per-show
        // last_watched_at, so unchanged shows never need their progress fetched.
        val prevStampByShow = showPages
            .mapNotNull { item ->
                val imdb = item.show.ids.imdb ?: return@mapNotNull null
                imdb to item.lastWatchedAt
            }
            .toMap()

        val rows = mutableListOf<RemoteTraktWatched>()
        val watchedByShow = mutableMapOf<String, MutableSet<Pair<Int, Int>>>()
        val showMirrorStamp = mutableMapOf<String, String>()
        for (item in showPages) {
            val imdb = item.show.ids.imdb ?: continue
            // Shows without inline episodes are skipped here and handled by the progress fetch.
            val eps = item.watchedEpisodesOrNull() ?: continue
            watchedByShow.getOrPut(imdb) { mutableSetOf() }.addAll(eps)
            for ((season, episode) in eps) {
                rows += RemoteTraktWatched(
                    userId = userId,
                    profileId = profileId,
                    imdbId = imdb,
                    contentType = "episode",
                    season = season,
                    episode = episode,
                    lastWatchedAt = item.lastWatchedAt,
                    plays = 1,
                )
            }
            // A show with a null stamp gets no mark.
            item.lastWatchedAt?.let { showMirrorStamp[imdb] = it }
        }

        // Delta gate, part 2: of the shows listed without episodes, only those
        // whose Trakt stamp differs from this profile's marks need a progress
        // fetch (the endpoint takes a single show).
        val unchanged = prevStampByShow.filterKeys { it !in watchedByShow }
        val changedShows = showsChangedOnTrakt(unchanged) { imdb ->
            traktSyncMarks.get(profileId, imdb)
        }
        if (changedShows.isNotEmpty()) {
            // Sequential, paced, and abort on 429: shows skipped here keep
            // their old marks and are picked up by the next sync.
            val changedProgress = mutableListOf<Pair<String, TraktShowProgressResponse?>>()
            for (imdb in changedShows) {
                val result = runCatching {
                    traktService.getShowProgressWatched(imdb)
                }
                val progress = result.getOrNull()
                // Only a 429 stops the loop. Any other failure is recorded as a null progress,
                // which is skipped below without a mark, so that show is fetched again on the next
                // sync.
                if (result.exceptionOrNull()?.let { it is HttpException && it.code() == 429 } == true) {
                    SafeLog.w(
                        "HomeViewModel",
                        "Trakt sync: rate limited after ${changedProgress.size}/${changedShows.size} shows, rest next time"
                    )
                    break
                }
                changedProgress += imdb to progress
                // Pacing between single-show calls: 20 changed shows take about 7 seconds.
                delay(350)
            }
            for ((imdb, progress) in changedProgress) {
                if (progress == null) continue
                for (season in progress.seasons.orEmpty()) {
                    for (e in season.episodes.orEmpty()) {
                        if (!e.completed) continue
                        watchedByShow.getOrPut(imdb) { mutableSetOf() } += season.number to e.number
                        rows += RemoteTraktWatched(
                            userId = userId,
                            profileId = profileId,
                            imdbId = imdb,
                            contentType = "episode",
                            season = season.number,
                            episode = e.number,
                            lastWatchedAt = e.lastWatchedAt ?: progress.lastWatchedAt,
                            plays = 1,
                        )
                    }
                }
                // The mark holds the watched/shows stamp, not the progress stamp, so the next
                // sync's comparison sees this show as unchanged. Shows with null progress never
                // reach this line and keep their old marks.
                prevStampByShow[imdb]?.let { showMirrorStamp[imdb] = it }
            }
            SafeLog.d(
                "HomeViewModel",
                "Trakt sync: ${changedShows.size} changed shows, ${rows.size} episode rows"
            )
        }
        val changedMovies = moviePages.filter { item ->
            val imdb = item.movie.ids.imdb ?: return@filter false
            // A null stamp goes through orEmpty here and again when the mark is built, so both
            // sides of the comparison use the same value.
            val stamp = item.lastWatchedAt.orEmpty()
            traktSyncMarks.get(profileId, "movie:$imdb") != stamp
        }
        for (item in changedMovies) {
            val imdb = item.movie.ids.imdb ?: continue
            rows += RemoteTraktWatched(
                userId = userId,
                profileId = profileId,
                imdbId = imdb,
                contentType = "movie",
                lastWatchedAt = item.lastWatchedAt,
                plays = item.plays,
            )
        }

        // Show marks are written even when nothing new goes to the mirror.
        val markBatch = mutableMapOf<String, String>()
        markBatch.putAll(showMirrorStamp)
        for (item in changedMovies) {
            val imdb = item.movie.ids.imdb ?: continue
            markBatch["movie:$imdb"] = item.lastWatchedAt.orEmpty()
        }
        // Publish the watched episodes even when the mirror merge is a no-op.
        if (watchedByShow.isNotEmpty()) {
            // A new map is assigned because the StateFlow only emits when its value changes. The
            // union keeps earlier episodes, so episodes are never removed.
            val updated = _traktWatchedEpisodes.value.toMutableMap()
            for ((imdb, eps) in watchedByShow) {
                updated[imdb] = updated[imdb].orEmpty() + eps
            }
            _traktWatchedEpisodes.value = updated
        }
        if (rows.isEmpty()) {
            SafeLog.d("HomeViewModel", "Trakt sync: nothing new for the mirror")
            // Nothing goes to the mirror, but show marks are still stored so those shows are not
            // fetched again.
            traktSyncMarks.putAll(profileId, markBatch)
            return
        }
        val merged = traktWatchedRepository.mergeFromTrakt(profileId, rows)
        // A negative count means the merge failed.
        if (merged < 0) {
            // Retried next sync: marks are only written on success.
            SafeLog.w("HomeViewModel", "Trakt sync: mirror merge failed, retried next sync")
            return
        }
        SafeLog.d("HomeViewModel", "Trakt sync: added $merged new watched rows to the mirror")
        traktSyncMarks.putAll(profileId, markBatch)
    }

    private suspend fun syncTraktWatchlist() {
        // Trakt → local
        val watchlist = traktService.getWatchlist()
        // Entries whose type is neither "movie" nor "show", or that carry no matching payload, are
        // skipped.
        watchlist.forEach { item ->
            val content = when (item.type) {
                "movie" -> item.movie
                "show" -> item.show
                else -> null
            } ?: return@forEach
            // The IMDb id is the local key, so items without one cannot be stored and are skipped.
            val imdbId = content.ids.imdb ?: return@forEach
            // Only missing entries are added; an existing local entry is never overwritten.
            if (myListRepository.getById(imdbId) == null) {
                // Trakt's "show" is stored locally as "series"; "movie" is kept as is.
                val type = if (item.type == "show") "series" else item.type
                myListRepository.add(MyListEntity(
                    imdbId,
                    type,
                    content.title,
                    "https://images.metahub.space/poster/medium/$imdbId/img",
                    "https://images.metahub.space/background/medium/$imdbId/img",
                    null,
                    content.year
                ))
            }
        }
        // Local → Trakt (items in local MyList that aren't on Trakt yet)
        val traktImdbIds = watchlist.mapNotNull { (it.movie ?: it.show)?.ids?.imdb }.toSet()
        // first() reads one snapshot of the local list, not a continuing stream.
        myListRepository.getAll().first().forEach { item ->
            if (item.id !in traktImdbIds && item.id.startsWith("tt")) {
                // Each item is sent on its own, so one failed call does not stop the rest.
                try {
                    // Any type other than "movie", including "series", is sent as a show.
                    val syncRequest = if (item.type == "movie") {
                        TraktSyncRequest(movies = listOf(TraktSyncMovieItem(TraktIds(item.id))))
                    } else {
                        TraktSyncRequest(shows = listOf(TraktSyncShowItem(TraktIds(item.id))))
                    }
                    traktService.addToWatchlist(syncRequest)
                } catch (e: Throwable) {}
            }
        }
    }

    // Relative time string for an ISO date.
    // Always returns a string (never null), falling back to "recently".
    private fun formatRelativeTime(isoDate: String): String =
            try {
                    // Turns an ISO timestamp into the "yyyy-MM-dd HH:mm:ss" form the parser
                    // expects, by replacing the "T" and dropping fractional seconds and a
                    // trailing "Z".
                    val cleaned = isoDate.replace("T", " ").substringBefore(".").trimEnd('Z')
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    // The cleaned string has no zone, so it is read as UTC.
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    val date =
                            sdf.parse(cleaned)
                                    ?: return AppStrings.get(
                                            appContext,
                                            R.string.time_recently
                                    )
                    // A timestamp in the future gives a negative difference, which falls into
                    // the "just now" branch.
                    val diffMin = (System.currentTimeMillis() - date.time) / 60_000
                    val diffHr = diffMin / 60
                    val diffDay = diffHr / 24
                    when {
                            diffMin < 2 ->
                                    AppStrings.get(appContext, R.string.time_just_now)
                            diffMin < 60 ->
                                    AppStrings.get(appContext, R.string.time_min_ago, diffMin)
                            diffHr < 24 ->
                                    AppStrings.get(appContext, R.string.time_hr_ago, diffHr)
                            // A diffDay of 0 never reaches here, because anything under 24
                            // hours is caught above.
                            diffDay == 1L -> AppStrings.get(appContext, R.string.time_yesterday)
                            diffDay < 7 ->
                                    AppStrings.get(appContext, R.string.time_days_ago, diffDay)
                            // From 7 to 29 days, whole weeks are shown, e.g. 20 days gives 2.
                            diffDay < 30 ->
                                    AppStrings.get(
                                            appContext,
                                            R.string.time_wk_ago,
                                            diffDay / 7
                                    )
                            // From 30 to 364 days, months are counted as 30 days, e.g. 45 days
                            // gives 1.
                            diffDay < 365 ->
                                    AppStrings.get(
                                            appContext,
                                            R.string.time_mo_ago,
                                            diffDay / 30
                                    )
                            else ->
                                    AppStrings.get(
                                            appContext,
                                            R.string.time_yr_ago,
                                            diffDay / 365
                                    )
                    }
            } catch (_: Exception) {
                    AppStrings.get(appContext, R.string.time_recently)
            }

    // Parses a bare "yyyy-MM-dd" from Trakt and re-formats it in the user's locale.
    private fun formatTraktDate(isoDate: String): String =
            try {
                    val parser = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val locale = Locale.getDefault()
                    val pattern =
                            android.text.format.DateFormat.getBestDateTimePattern(
                                    locale,
                                    "MMMdyyyy"
                            )
                    val writer = SimpleDateFormat(pattern, locale)
                    // Only the first 10 characters, the date part, are parsed; any time suffix
                    // is ignored, and unparseable input comes back unchanged.
                    parser.parse(isoDate.take(10))?.let { writer.format(it) } ?: isoDate
            } catch (_: Exception) {
                    isoDate
            }

    /**
     * Parses a paused_at ISO timestamp.
     * Returns the epoch ms, or current time if parsing fails.
     */
    private fun parsePausedAt(pausedAt: String?): Long {
        // Unlike parseIsoMs, null or a failed parse yields the current time. Input without the
        // exact ".SSS" millis and a literal Z fails.
        if (pausedAt == null) return System.currentTimeMillis()
        return try {
            // A SimpleDateFormat is not thread-safe, so a new one is built on each call.
            val sdf =
                java.text.SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    java.util.Locale.US,
                )
            sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
            sdf.parse(pausedAt)?.time ?: System.currentTimeMillis()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
    }

    data class CachedProgress(
        val response: TraktShowProgressResponse,
        val cachedAt: Long,
    )
}
