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
import com.norteren.doevstream.core.network.model.TraktShowProgressResponse
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.CwExclusionRepository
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
import java.time.Instant
import java.time.OffsetDateTime
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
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
import kotlinx.coroutines.sync.withLock

/**
 * Holds the home screen state: the catalog rows of the profile's enabled add-ons (cache first,
 * refreshed when the add-ons change and once a day), filtered for a kids profile; the hero items;
 * Continue Watching built from the local history (and the Trakt mirror when connected), minus the
 * titles the profile removed; and My List.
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

    // Active profile language in TMDB form ("en" until a profile is known).
    val currentLanguage: StateFlow<String> = activeProfile
        .map { ContentLocalizationRepository.normalizeTmdbLanguage(it?.languageCode ?: "en") }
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

    internal val _allContinueWatching = MutableStateFlow<List<ContentItem>>(emptyList())
    internal val _continueWatching = MutableStateFlow<List<ContentItem>>(emptyList())
    val continueWatching: StateFlow<List<ContentItem>> = _continueWatching.asStateFlow()

    // Episodes already marked watched on Trakt, keyed by show.
    internal val _traktWatchedEpisodes = MutableStateFlow<Map<String, Set<Pair<Int, Int>>>>(emptyMap())

    internal val _hiddenShowIds = MutableStateFlow<Set<String>>(emptySet())

    // Per-profile continue-watching exclusions.
    internal val _excludedShowIds = MutableStateFlow<Set<String>>(emptySet())
    private val excludedAtByShow = mutableMapOf<String, String>()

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
    private val progressCacheMutex = Mutex()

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
        viewModelScope.launch {
            publishKidsFiltered(_allContinueWatching, { _continueWatching.value = it }) { list, band ->
                filterKidSafeByRating(list, band)
            }
        }
        // Each profile starts with its own exclusions and Trakt marks.
        viewModelScope.launch {
            appPreferences.activeProfileId.distinctUntilChanged().collect {
                _excludedShowIds.value = emptySet()
                excludedAtByShow.clear()
                myListRepository.refresh()
            }
        }
        // Each signed-in profile pulls its settings, watch progress and My List from the cloud once.
        viewModelScope.launch {
            combine(authedFlow, appPreferences.activeProfileId) { uid, profileId -> uid to profileId }
                .distinctUntilChanged()
                .collect { (_, profileId) ->
                    if (profileId == null) return@collect
                    pullSettingsForProfile(profileId)
                    pullProgressForProfile(profileId)
                    pullMyListForProfile(profileId)
                }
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
        publish: (List<T>) -> Unit,
        kidsFilter: suspend (List<T>, KidsBand) -> List<T>,
    ) {
        var publishedFor: KidsFilter? = null
        combine(source, this.kidsFilter) { input, filter -> input to filter }
            .collectLatest { (input, filter) ->
                when {
                    filter == null -> { publish(emptyList()); publishedFor = null }
                    !filter.isKids -> { publish(input); publishedFor = filter }
                    else -> {
                        // Another profile's items are never shown while the filter runs.
                        if (publishedFor != filter) publish(emptyList())
                        _kidsSweeps.update { it + 1 }
                        _state.update { it.copy(kidsFilterSweeping = true) }
                        try {
                            publish(kidsFilter(input, filter.band))
                        } finally {
                            val remaining = _kidsSweeps.updateAndGetCompat { it - 1 }
                            _state.update { it.copy(kidsFilterSweeping = remaining > 0) }
                        }
                        publishedFor = filter
                    }
                }
            }
    }

    private inline fun MutableStateFlow<Int>.updateAndGetCompat(f: (Int) -> Int): Int {
        update(f)
        return value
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
                        // New items go in front of the existing ones. Paging stops only when a
                        // page comes back empty, not when every item was a duplicate.
                        if (it.title == rowTitle) it.copy(
                            items = deduped + it.items,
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

        return cwBuilder.buildAll(history, visibleIds, traktConnected, cinemetaBase, traktWatched, mirror)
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
            val traktLastWatchedAt = if (contentId in traktShowIds) {
                getTraktProgress(contentId)?.lastWatchedAt
                    ?.let { runCatching { Instant.parse(it) }.getOrNull() }
            } else null
            // The comparison is strict, so a last watch equal to excludedAt does not clear the
            // exclusion.
            val newWatchCutsIn = excludedAt != null &&
                traktLastWatchedAt != null &&
                traktLastWatchedAt.isAfter(excludedAt)
            if (newWatchCutsIn) toRestore.add(contentId) else effective.add(contentId)
        }
        // Restore the shows whose exclusion was cleared by newer Trakt progress.
        toRestore.forEach { restoreToCw(it) }
        return effective
    }

    private suspend fun getTraktProgress(imdbId: String): TraktShowProgressResponse? {
        progressCacheMutex.withLock {
            progressCache[imdbId]?.let { cached ->
                if (System.currentTimeMillis() - cached.cachedAt < progressCacheTtlMs) return cached.response
            }
        }
        return try {
            val response = traktService.getShowProgressWatched(imdbId)
            progressCacheMutex.withLock { progressCache[imdbId] = CachedProgress(response, System.currentTimeMillis()) }
            response
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            null
        }
    }

    private suspend fun clearProgressCache() {
        progressCacheMutex.withLock { progressCache.clear() }
    }

    data class CachedProgress(
        val response: TraktShowProgressResponse,
        val cachedAt: Long,
    )
}
