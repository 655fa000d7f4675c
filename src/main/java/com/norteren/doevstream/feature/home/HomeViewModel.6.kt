package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.network.model.TmdbDiscoverItem
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

private data class RowResult(
    val row: HomePageRow?,
    val watched: Pair<TraktShowSummary?, ContentItem?>?,
)

class HomeViewModel(
    private val traktTokenStore: TraktTokenStore,
    private val settingsStore: AppSettingsStore,
    private val dispatchers: AppCoroutineDispatchers,
    private val tmdbService: TmdbService,
    private val traktService: TraktService,
) : ViewModel() {
    private val sourceChooserUiState = SourceChooserUiStateImpl()

    private val connectSessionMapper = ConnectSessionMapper(traktTokenStore)

    private data class SyncAuthState(
        val connectedTrakt: Boolean,
        val traktLabel: String?,
    )

    data class CachedProgress(
        val data: TraktShowProgress,
        val fetchedAt: Long,
    )

    private val currentLanguage = MutableStateFlow("en-US")

    private var bulkProgressSucceeded = false
    private var bulkProgressFetchedAt = 0L
    private val progressCache = mutableMapOf<String, CachedProgress>()
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private val progressCacheTtlMs = 5 * 60 * 1000L
    private val progressCacheMutex = Mutex()
    private val bulkProgressMutex = Mutex()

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
                        // fetchedAt.
                        val now = System.currentTimeMillis()
                        // Cache entries are written page by page, so a failure on a later page
                        // keeps the entries already stored from earlier pages.
                        progressCacheMutex.withLock {
                            for (item in items) {
                                // The cache is keyed by IMDb id. Shows without one are never
                                // cached.
                                val imdb = item.show.ids.imdb ?: continue
                                progressCache[imdb] = CachedProgress(data = item.progress, fetchedAt = now)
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

    // ---------------------------------------------------------------------------
    // Fetch and map a single kids row from the first two TMDB discover pages.
    // ---------------------------------------------------------------------------

    private suspend fun fetchKidsRow(
        spec: KidsRowSpec,
        band: KidsBand,
        idLookups: IdLookups?,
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
        return coroutineScope { candidates.fetchKidsRowContent(idLookups, spec, dispatchers) }
    }

    private suspend fun List<ContentItem>.filterKidSafeByRating(
        band: KidsBand,
    ): List<ContentItem> =
        coroutineScope { this@filterKidSafeByRating.filterKidSafeByRatingContent(band, dispatchers) }
}
