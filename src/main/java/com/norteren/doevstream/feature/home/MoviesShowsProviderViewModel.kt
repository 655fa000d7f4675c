/*
 * Builds the Movies and TV Shows home tabs: for each streaming provider, a Top 10 row and a
 * regular row per media type, followed by a single New Movies or New TV Shows row, exposed as two
 * StateFlows. Whenever the active profile's load parameters change, loadAll seeds rows from
 * catalogRepository, emits them, and then uses a per-key refresh clock to decide whether to
 * refetch from TMDB. The network loaders run concurrently. Each one writes its row into a
 * position-indexed map or a new-row field, saves it to the cache, and re-emits the whole ordered
 * list. TMDB ids are turned into IMDb ids, and into US TV ratings for kids, through memoizing
 * caches that loadAll resets. The refresh clock is stamped only when every loader reports success.
 */
package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.model.TmdbDiscoverItem
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException

/**
 * Movies/Shows home: "by streaming service" rows. Each provider gets a "Top 10"
 * row and a regular row per media type, plus flat "New Movies" and "New TV Shows"
 * rows. Rows are served from cache first and refreshed from TMDB at most once a day.
 */
class MoviesShowsProviderViewModel(
    internal val tmdbService: TmdbService,
    private val appPreferences: AppPreferences,
    private val watchProfileRepository: WatchProfileRepository,
    private val catalogRepository: CatalogRepository,
    private val contentRatingRepository: ContentRatingRepository,
) : ViewModel() {

    @Volatile
    private var newMoviesRow: HomeContentRow? = null

    /**
     * Works the same way as newMoviesRow, but for the New TV Shows row that emitShowsRows appends.
     */
    @Volatile
    private var newShowsRow: HomeContentRow? = null

    /**
     * Passed to every provider discover call. It falls back to "US" when the default locale has no
     * country, as with the root locale.
     */
    internal val region: String = java.util.Locale.getDefault().country.ifBlank { "US" }

    // Flat List<HomeContentRow>, one ordered list of rows per media type.
    private val _moviesRows = MutableStateFlow<List<HomeContentRow>>(emptyList())
    /**
     * Provider rows in position order, then New Movies if it exists.
     */
    val moviesRows: StateFlow<List<HomeContentRow>> = _moviesRows.asStateFlow()

    private val _showsRows = MutableStateFlow<List<HomeContentRow>>(emptyList())
    val showsRows: StateFlow<List<HomeContentRow>> = _showsRows.asStateFlow()

    /**
     * Set true by loadAll only when no cached provider row was found. It returns to false on both
     * the skip path and the refresh path.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Maps a TMDB id to an IMDb id. "" marks a lookup that found nothing or threw, so the call
     * isn't repeated until loadAll clears the cache.
     */
    private val movieImdbCache = ConcurrentHashMap<Int, String>()
    private val showImdbCache = ConcurrentHashMap<Int, String>()
    // Per-title US TV content rating (e.g. "TV-14"). "" doubles as "already
    // looked up, nothing found" so a title with no rating isn't re-fetched.
    private val showCertCache = ConcurrentHashMap<Int, String>()

    // Limits concurrent TV content-rating lookups.
    private val certSemaphore = Semaphore(10)

    /**
     * Keyed by slot position from 0 until totalPositions. Concurrent async loaders write different
     * keys, so a concurrent map is used.
     */
    private val movieRowsMap = ConcurrentHashMap<Int, HomeContentRow>()
    private val showRowsMap = ConcurrentHashMap<Int, HomeContentRow>()

    /**
     * A data class, so the distinctUntilChanged in init compares these four values and skips a
     * reload when a profile update leaves them unchanged.
     */
    data class LoadParams(
        val language: String,
        val isKids: Boolean,
        val band: KidsBand,
        val profileId: String,
    )

    // Two row slots per provider: its Top 10 row at the even position,
    // its regular row at the odd one.
    private val totalPositions = MoviesShowsProviders.ALL.size * 2

    /**
     * Picks the profile whose id matches the stored active id, falls back to the first profile,
     * and gives null when the list is empty. Its initial value is null until the combine emits.
     */
    private val activeProfile = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll(),
    ) { activeId, profiles ->
        profiles.firstOrNull { it.id == activeId } ?: profiles.firstOrNull()
    }.distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * A null or partial profile maps to defaults: "en-US" for a missing or blank language,
     * non-kids when isKids is null, and "_none" as the profile id. collectLatest cancels a running
     * loadAll when the params change. The loaders rethrow CancellationException so that
     * cancellation actually stops them.
     */
    init {
        viewModelScope.launch {
            activeProfile
                .map { profile ->
                    LoadParams(
                        profile?.languageCode?.ifBlank { "en-US" } ?: "en-US",
                        profile?.isKids == true,
                        KidsBand.forUserAge(profile?.kidsAge),
                        profile?.id ?: "_none",
                    )
                }
                .distinctUntilChanged()
                .collectLatest { params ->
                    loadAll(params.language, params.isKids, params.band, params.profileId)
                }
        }
    }

    // Part of the refresh-clock key, so changing the provider list forces a refetch.
    private val PROVIDERS_SIGNATURE: String =
        MoviesShowsProviders.ALL.joinToString(",") { "${it.id}:${it.tmdbFilter}" }
            .hashCode().toLong().and(0xFFFFFFFFL).toString(16)

    /**
     * Non-kids items pass through unchanged. For kids, kidSafeMoviesFilter runs with the band
     * inside its own coroutineScope. It is applied to both cached and freshly fetched movie items.
     * Show rows are not filtered here, because they are rating-checked per title when fetched.
     */
    private suspend fun kidSafeMovies(
        items: List<ContentItem>,
        isKids: Boolean,
        band: KidsBand,
    ): List<ContentItem> {
        if (!isKids) return items
        return coroutineScope { kidSafeMoviesFilter(items, contentRatingRepository, band) }
    }

    /**
     * Clearing the id caches and row maps stops a previous profile's or language's rows from
     * appearing under the new parameters.
     */
    private suspend fun loadAll(language: String, isKids: Boolean, band: KidsBand, profileId: String) {
        movieImdbCache.clear()
        showImdbCache.clear()
        movieRowsMap.clear()
        showRowsMap.clear()
        // Seed every row from its cache first so the tab renders immediately.
        newMoviesRow = catalogRepository.getHomeRow(newMoviesCacheKey(language, isKids, band, profileId))
            ?.let { items -> newMoviesRowOf(kidSafeMovies(items, isKids, band)) }
        // Cached show items go in without filtering, because they were saved under a band-specific
        // key after passing the per-title rating check.
        newShowsRow = catalogRepository.getHomeRow(newShowsCacheKey(language, isKids, band, profileId))
            ?.let(::newShowsRowOf)
        // Provider index i owns slots 2i (Top 10) and 2i+1 (regular). For example, index 3 owns
        // slots 6 and 7.
        MoviesShowsProviders.ALL.forEachIndexed { index, provider ->
            val top10Position = index * 2
            val regularPosition = top10Position + 1
            catalogRepository.getHomeRow(movieCacheKey(provider.id, "top10", language, isKids, band, profileId))
                ?.let { items ->
                    movieRowsMap[top10Position] =
                        HomeContentRow("${provider.name} Top 10", kidSafeMovies(items, isKids, band), cardType = "movie")
                }
            catalogRepository.getHomeRow(movieCacheKey(provider.id, "regular", language, isKids, band, profileId))
                ?.let { items ->
                    movieRowsMap[regularPosition] =
                        HomeContentRow(provider.name, kidSafeMovies(items, isKids, band), cardType = "movie")
                }
            catalogRepository.getHomeRow(showCacheKey(provider.id, "top10", language, isKids, band, profileId))
                ?.let { items ->
                    showRowsMap[top10Position] = HomeContentRow("${provider.name} Top 10", items, cardType = "series")
                }
            catalogRepository.getHomeRow(showCacheKey(provider.id, "regular", language, isKids, band, profileId))
                ?.let { items ->
                    showRowsMap[regularPosition] = HomeContentRow(provider.name, items, cardType = "series")
                }
        }
        emitMoviesRows()
        emitShowsRows()
        // Only provider rows count as cache here. A cached New Movies or New TV Shows row alone
        // still leaves the spinner on.
        val hasCache = movieRowsMap.isNotEmpty() || showRowsMap.isNotEmpty()
        _isLoading.value = !hasCache

        // The clock is per profile, language, band and provider list, so each combination
        // refreshes on its own schedule.
        val refreshKey = refreshClockKey(profileId, language, isKids, band)
        val lastRefresh = appPreferences.lastMoviesShowsRefreshAtFor(refreshKey).first()
        val age = System.currentTimeMillis() - lastRefresh
        // The network is skipped only when cached rows exist and the last refresh was under 24
        // hours (86,400,000 ms) ago. With no cache, the code always refetches.
        if (hasCache && age < 86_400_000L) {
            SafeLog.d(
                "MoviesShowsProviderVM",
                "loadAll: cache is ${age}ms old (< 86400000ms) — skipping network"
            )
            _isLoading.value = false
            // Within the fresh window, a missing New Movies row is still fetched. A missing New TV
            // Shows row is not.
            if (newMoviesRow == null) loadNewMoviesRow(language, isKids, band, profileId)
            return
        }

        SafeLog.d("MoviesShowsProviderVM", "loadAll: refreshing (hasCache=$hasCache, age=${age}ms)")
        // Every provider's movie and show rows load concurrently, alongside the two "new" rows.
        val results = coroutineScope {
            val providerLoads = MoviesShowsProviders.ALL.flatMapIndexed { index, provider ->
                val top10Position = index * 2
                val regularPosition = top10Position + 1
                listOf(
                    async {
                        // Within one provider, Top 10 (by popularity, capped at 10) runs before
                        // regular (by vote count, capped at 20). Each provider's movie and show
                        // work runs in parallel with the other providers.
                        val top10Ok = loadMovieRow(provider, top10Position, "popularity.desc", 10, "${provider.name} Top 10", language, isKids, band, profileId)
                        val regularOk = loadMovieRow(provider, regularPosition, "vote_count.desc", 20, provider.name, language, isKids, band, profileId)
                        top10Ok && regularOk
                    },
                    async {
                        val top10Ok = loadShowRow(provider, top10Position, "popularity.desc", 10, "${provider.name} Top 10", language, isKids, band, profileId)
                        val regularOk = loadShowRow(provider, regularPosition, "vote_count.desc", 20, provider.name, language, isKids, band, profileId)
                        top10Ok && regularOk
                    },
                )
            }
            (
                listOf(
                    async { loadNewMoviesRow(language, isKids, band, profileId) },
                    async { loadNewShowsRow(language, isKids, band, profileId) },
                ) + providerLoads
            ).awaitAll()
        }

        // results holds 2 + 2 × provider count entries. A load that produced an empty row returns
        // true, so it does not block the stamp.
        if (results.all { it }) {
            appPreferences.setLastMoviesShowsRefreshAtFor(refreshKey, System.currentTimeMillis())
            SafeLog.d("MoviesShowsProviderVM", "loadAll: complete - refresh clock stamped")
        } else {
            SafeLog.w("MoviesShowsProviderVM", "loadAll: ${results.count { !it }} provider loads failed - clock not stamped, next open refetches")
        }

        _isLoading.value = false
    }

    /**
     * Fetches one provider row and fills one slot. It returns false only on a non-cancellation
     * failure.
     */
    private suspend fun loadMovieRow(
        provider: MoviesShowsProviders.Provider,
        position: Int,
        sortBy: String,
        limit: Int,
        title: String,
        language: String,
        isKids: Boolean,
        band: KidsBand,
        profileId: String,
    ): Boolean {
        return try {
            // For kids, this adds a US certification upper bound taken from the band. Adults get
            // no certification filter.
            val response = tmdbService.discoverMovies(
                provider.tmdbFilter,
                region,
                sortBy,
                language = language,
                certificationCountry = if (isKids) "US" else null,
                certificationLte = if (isKids) band.movieCertLte else null,
            )
            // The results are capped before IMDb resolution. Items without an IMDb id are dropped,
            // so a Top 10 row can hold fewer than 10.
            val resolved = coroutineScope {
                response.results.take(limit)
                    .map { item -> async { resolveMovieItem(item) } }
                    .awaitAll()
                    .filterNotNull()
            }
            val items = kidSafeMovies(resolved, isKids, band)
            // An empty result counts as success and leaves any cached row in the slot untouched.
            if (items.isEmpty()) {
                return true
            }
            movieRowsMap[position] = HomeContentRow(title, items, cardType = "movie")
            catalogRepository.saveHomeRow(
                movieCacheKey(provider.id, variantOf(position), language, isKids, band, profileId),
                items,
            )
            emitMoviesRows()
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SafeLog.w("MoviesShowsProviderVM", "loadMovieRow failed for provider=${provider.name} position=$position: ${e.message}")
            false
        }
    }

    /**
     * Fetches two pages of new movies, keeps those that have a poster and are already released,
     * resolves up to 20, applies the kids filter, and replaces the row only when something is
     * left.
     */
    internal suspend fun loadNewMoviesRow(language: String, isKids: Boolean, band: KidsBand, profileId: String): Boolean {
        try {
            // yyyy-MM-dd in Locale.US keeps the digits ASCII, so the string comparison below
            // follows calendar order.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            // Two pages in parallel, de-duplicated by TMDB id.
            val movies = coroutineScope {
                (1..2).map { page -> async { tmdbService.discoverNewMovies(language = language, page = page).results } }
                    .awaitAll()
                    .flatten()
                    .distinctBy { it.id }
            }
            val resolved = coroutineScope {
                // ISO dates of equal length compare correctly as strings. A null releaseDate
                // becomes "", which sorts before any date, so the item counts as released.
                movies.filter { it.posterPath != null && (it.releaseDate ?: "") <= today }
                    .take(20)
                    .map { item -> async { resolveMovieItem(item) } }
                    .awaitAll()
                    .filterNotNull()
            }
            val filtered = kidSafeMovies(resolved, isKids, band)
            // An empty result keeps the seeded row and still reports success.
            val row = newMoviesRowOf(filtered) ?: return true
            newMoviesRow = row
            catalogRepository.saveHomeRow(newMoviesCacheKey(language, isKids, band, profileId), filtered)
            emitMoviesRows()
            return true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SafeLog.w("MoviesShowsProviderVM", "New Movies load failed: ${e.message}")
            return false
        }
    }

    /**
     * Builds the New TV Shows row from discoverNewSeries. Kids over-fetch and check US ratings
     * title by title before IMDb resolution.
     */
    internal suspend fun loadNewShowsRow(language: String, isKids: Boolean, band: KidsBand, profileId: String): Boolean {
        try {
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            // Kids over-fetch four pages, since the rating check below drops many titles.
            val results: List<TmdbDiscoverItem> = if (isKids) {
                // Pages 1 to 4 are fetched in parallel and de-duplicated by TMDB id, since the
                // same show can appear on several pages.
                coroutineScope {
                    (1..4).map { page -> async { tmdbService.discoverNewSeries(today, page = page, language = language).results } }
                        .awaitAll()
                        .flatten()
                        .distinctBy { it.id }
                }
            } else {
                // For adults, a single call is made without a page argument.
                tmdbService.discoverNewSeries(today, language = language).results
            }
            val filteredShows = results
                .filter { it.posterPath != null && it.name != null && !it.firstAirDate.isNullOrBlank() }
                .take(if (isKids) 80 else 20)
            val survivors = if (isKids) {
                coroutineScope {
                    // A show survives only if band.allowsTvRating accepts its US rating.
                    // resolveShowCert gives null both when no rating exists and when the lookup
                    // fails.
                    filteredShows.map { item -> async { item.takeIf { band.allowsTvRating(resolveShowCert(item.id)) } } }
                        .awaitAll()
                        .filterNotNull()
                }
            } else {
                filteredShows
            }
            // The cap of 20 comes after IMDb resolution, so up to 80 kids candidates collapse to
            // at most 20 cards.
            val items = coroutineScope {
                survivors.map { item -> async { resolveShowItem(item) } }
                    .awaitAll()
                    .filterNotNull()
                    .take(20)
            }
            val row = newShowsRowOf(items) ?: return true
            newShowsRow = row
            catalogRepository.saveHomeRow(newShowsCacheKey(language, isKids, band, profileId), items)
            emitShowsRows()
            return true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SafeLog.w("MoviesShowsProviderVM", "New TV Shows load failed: ${e.message}")
            return false
        }
    }

    /**
     * Unlike movies, no certification parameters reach TMDB here. The kids filtering is done per
     * title through resolveShowCert.
     */
    private suspend fun loadShowRow(
        provider: MoviesShowsProviders.Provider,
        position: Int,
        sortBy: String,
        limit: Int,
        title: String,
        language: String,
        isKids: Boolean,
        band: KidsBand,
        profileId: String,
    ): Boolean {
        return try {
            val response = tmdbService.discoverShows(
                provider.tmdbFilter,
                region,
                sortBy,
                language = language,
            )
            // Cap to the row size before the per-title rating check.
            val candidates = response.results.take(limit)
            // The rating check runs on at most limit candidates, so a kids row can end up shorter
            // than limit.
            val survivors = if (isKids) {
                coroutineScope {
                    candidates.map { item -> async { item.takeIf { band.allowsTvRating(resolveShowCert(item.id)) } } }
                        .awaitAll()
                        .filterNotNull()
                }
            } else {
                candidates
            }
            val items = coroutineScope {
                survivors.map { item -> async { resolveShowItem(item) } }
                    .awaitAll()
                    .filterNotNull()
            }
            // An empty row is a success and leaves the cached slot as it was.
            if (items.isEmpty()) {
                return true
            }
            showRowsMap[position] = HomeContentRow(title, items, cardType = "series")
            catalogRepository.saveHomeRow(
                showCacheKey(provider.id, variantOf(position), language, isKids, band, profileId),
                items,
            )
            emitShowsRows()
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SafeLog.w("MoviesShowsProviderVM", "loadShowRow failed for provider=${provider.name} position=$position: ${e.message}")
            false
        }
    }

    /**
     * The list is rebuilt from slot order on every call, so rows appear in provider order no
     * matter which async load finished first. Missing slots are skipped.
     */
    private fun emitMoviesRows() {
        val newRows = listOfNotNull(newMoviesRow)
        _moviesRows.value = (0 until totalPositions).mapNotNull { p -> movieRowsMap[p] } + newRows
    }

    private fun emitShowsRows() {
        val newRows = listOfNotNull(newShowsRow)
        _showsRows.value = (0 until totalPositions).mapNotNull { p -> showRowsMap[p] } + newRows
    }

    /**
     * Returns null for an empty list so that callers keep the previous row instead of showing an
     * empty one.
     */
    private fun newMoviesRowOf(list: List<ContentItem>): HomeContentRow? =
        list.takeIf { it.isNotEmpty() }?.let {
            HomeContentRow("New Movies", it, cardType = "movie", id = "new_movies")
        }

    private fun newShowsRowOf(list: List<ContentItem>): HomeContentRow? =
        list.takeIf { it.isNotEmpty() }?.let {
            HomeContentRow("New TV Shows", it, cardType = "series", id = "new_shows")
        }

    /**
     * All adult profiles use "adult" whatever their band is. PROVIDERS_SIGNATURE changes the key
     * when the provider list or its filters change.
     */
    private fun refreshClockKey(profileId: String, language: String, isKids: Boolean, band: KidsBand): String {
        val bandKey = if (isKids) band.name else "adult"
        return "$profileId|$language|$bandKey|$PROVIDERS_SIGNATURE|new2"
    }

    /**
     * A cached "" returns null with no network call. A failed lookup is stored as "" and returns
     * null.
     */
    private suspend fun resolveMovieImdbId(tmdbId: Int): String? {
        movieImdbCache[tmdbId]?.let { return it.ifEmpty { null } }
        return try {
            val imdbId = tmdbService.getMovieExternalIds(tmdbId).imdbId ?: ""
            movieImdbCache[tmdbId] = imdbId
            imdbId.ifEmpty { null }
        } catch (e: Exception) {
            movieImdbCache[tmdbId] = ""
            null
        }
    }

    /**
     * Returns null when there is no IMDb id or no title. The year is the first four characters of
     * releaseDate. A voteAverage of 7.46 becomes "7.5", and 0.0 gives no rating.
     */
    internal suspend fun resolveMovieItem(item: TmdbDiscoverItem): ContentItem? {
        val imdbId = resolveMovieImdbId(item.id) ?: return null
        val title = item.title ?: item.name ?: return null
        val posterUrl = TmdbService.posterUrl(item.posterPath)
        val backdropUrl = TmdbService.backdropUrl(item.backdropPath)
        val year = item.releaseDate?.take(4)
        val rating = if (item.voteAverage > 0.0) String.format(Locale.ROOT, "%.1f", item.voteAverage) else null
        return ContentItem(
            imdbId, "movie", title, posterUrl,
            background = backdropUrl,
            description = item.overview,
            year = year,
            imdbRating = rating,
        )
    }

    /**
     * The cache is checked before a permit is taken, so a cached hit never waits on the semaphore.
     * A failure returns null without caching, so the next call tries again.
     */
    private suspend fun resolveShowCert(tmdbId: Int): String? {
        showCertCache[tmdbId]?.let { return it.ifEmpty { null } }
        return try {
            certSemaphore.withPermit {
                val cert = tmdbService.getTvContentRatings(tmdbId).results
                    .firstOrNull { it.country == "US" }?.rating ?: ""
                showCertCache[tmdbId] = cert
                cert.ifEmpty { null }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Works like resolveMovieImdbId, but uses TMDB's TV external ids.
     */
    private suspend fun resolveShowImdbId(tmdbId: Int): String? {
        showImdbCache[tmdbId]?.let { return it.ifEmpty { null } }
        return try {
            val imdbId = tmdbService.getTvExternalIds(tmdbId).imdbId ?: ""
            showImdbCache[tmdbId] = imdbId
            imdbId.ifEmpty { null }
        } catch (e: Exception) {
            showImdbCache[tmdbId] = ""
            null
        }
    }

    /**
     * Prefers name over title and firstAirDate over releaseDate, the reverse of resolveMovieItem.
     */
    internal suspend fun resolveShowItem(item: TmdbDiscoverItem): ContentItem? {
        val imdbId = resolveShowImdbId(item.id) ?: return null
        val name = item.name ?: item.title ?: return null
        val posterUrl = TmdbService.posterUrl(item.posterPath)
        val backdropUrl = TmdbService.backdropUrl(item.backdropPath)
        val year = (item.firstAirDate ?: item.releaseDate)?.take(4)
        val rating = if (item.voteAverage > 0.0) String.format(Locale.ROOT, "%.1f", item.voteAverage) else null
        return ContentItem(
            imdbId, "series", name, posterUrl,
            background = backdropUrl,
            description = item.overview,
            year = year,
            imdbRating = rating,
        )
    }

    /**
     * Each key joins media type, provider, variant, language and profile id. The band is added
     * only for kids, so an adult profile's key ignores its band.
     */
    private companion object {
        fun movieCacheKey(
            providerId: Int,
            variant: String,
            language: String,
            isKids: Boolean,
            band: KidsBand,
            profileId: String,
        ): String {
            val kidsSuffix = if (isKids) "_kids_${band.name}" else ""
            // For example, provider 8, top10, en-US, profile "_none", non-kids gives
            // "moviesshows_movie_8_top10_en-US__none_v2".
            return "moviesshows_movie_${providerId}_${variant}_${language}_${profileId}_v2$kidsSuffix"
        }

        fun newMoviesCacheKey(language: String, isKids: Boolean, band: KidsBand, profileId: String): String {
            val kidsSuffix = if (isKids) "_kids_${band.name}" else ""
            return "moviesshows_new_movies_r2_${language}_${profileId}_v2$kidsSuffix"
        }

        fun newShowsCacheKey(language: String, isKids: Boolean, band: KidsBand, profileId: String): String {
            val kidsSuffix = if (isKids) "_kids_${band.name}" else ""
            return "moviesshows_new_shows_${language}_${profileId}_v2$kidsSuffix"
        }

        fun showCacheKey(
            providerId: Int,
            variant: String,
            language: String,
            isKids: Boolean,
            band: KidsBand,
            profileId: String,
        ): String {
            val kidsSuffix = if (isKids) "_kids_${band.name}" else ""
            return "moviesshows_show_${providerId}_${variant}_${language}_${profileId}_v2$kidsSuffix"
        }

        /**
         * Mirrors the slot scheme: an even slot is top10, so position 6 gives "top10" and 5 gives
         * "regular".
         */
        fun variantOf(position: Int): String = if (position % 2 == 0) "top10" else "regular"
    }
}

/** Row kinds for the "new_movies" and "new_shows" rows. */
const val ROW_KIND_NEW_MOVIES = "new_movies"
/**
 * Equal to the id that newShowsRowOf gives the New TV Shows row, as ROW_KIND_NEW_MOVIES is for New
 * Movies.
 */
const val ROW_KIND_NEW_SHOWS = "new_shows"

private const val TAG = "MoviesShowsProviderVM"

// Number of pages fetched for the kids' new-shows row.
private const val KIDS_NEW_SHOWS_PAGES = 4

// Maximum age of a release that still counts as new.
private const val NEW_MOVIE_MAX_AGE_DAYS = 365L

// TMDB genre ids joined with "|", which TMDB treats as OR.
private const val KIDS_NEW_SHOWS_GENRES = "10762|10751"

/**
 * True iff an ISO `yyyy-MM-dd` release date is within the last
 * [NEW_MOVIE_MAX_AGE_DAYS] days of [today]. Unparseable / null dates are
 * treated as NOT new.
 */
fun isNewRelease(releaseDate: String?, today: String): Boolean {
    // A null or unparseable release date, or an unparseable today, returns false instead of
    // throwing.
    val date = releaseDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return false
    val now = runCatching { LocalDate.parse(today) }.getOrNull() ?: return false
    // The boundary is inclusive: a date exactly 365 days before today is new, and 366 days before
    // is not. A date after today is never before the cutoff, so it also counts as new.
    return !date.isBefore(now.minusDays(NEW_MOVIE_MAX_AGE_DAYS))
}
