package com.norteren.doevstream.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.util.AppStrings
import com.norteren.doevstream.core.ui.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val movieRepository: MovieRepository,
    private val seriesRepository: SeriesRepository,
    private val configRepository: SupabaseConfigRepository,
    private val catalogRepository: CatalogRepository,
    private val traktService: TraktService,
    private val tmdbService: TmdbService,
    private val authRepository: AuthRepository,
    private val watchHistoryRepository: WatchHistoryRepository,
    database: AppDatabase,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    val networkError: StateFlow<Boolean> = RefreshCoordinator.networkError

    // ── Cached home rows (instant on cold start) ─────────────────────────────
    val traktHistoryCache: StateFlow<List<ContentItem>> =
        catalogRepository.homeRow("trakt_history")
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val traktWatchlistCache: StateFlow<List<ContentItem>> =
        catalogRepository.homeRow("trakt_watchlist")
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val prefetchProgress: StateFlow<Pair<Int, Int>> = SyncManager.prefetchProgress

    private val _isTraktConnected = MutableStateFlow(false)
    val isTraktConnected: StateFlow<Boolean> = _isTraktConnected.asStateFlow()

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    private val _movies = MutableStateFlow<List<ContentItem>>(emptyList())
    private val _series = MutableStateFlow<List<ContentItem>>(emptyList())
    private val _trending = MutableStateFlow<List<ContentItem>>(emptyList())
    private val _trendingSeries = MutableStateFlow<List<ContentItem>>(emptyList())

    private val _allHistory = MutableStateFlow<List<WatchHistoryEntity>>(emptyList())
    private val _allTraktHistory = MutableStateFlow<List<ContentItem>>(emptyList())
    private val _allWatchlist = MutableStateFlow<List<ContentItem>>(emptyList())

    private val _continueWatching = MutableStateFlow<List<ContentItem>>(emptyList())
    val continueWatching: StateFlow<List<ContentItem>> = _continueWatching.asStateFlow()

    fun isAuthenticated(): Boolean = authRepository.isUserLoggedIn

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
            catalogRepository.saveHomeRow("trakt_history", distinctEnriched)
            _allTraktHistory.value = distinctEnriched
        }

        try { reconcileWatched(allHistory) } catch (_: Throwable) {
            // Non-fatal: a failed reconciliation doesn't fail the sync.
        }
    }

    /** Fetch server-side playback progress for in-progress items. */
    private suspend fun syncTraktPlayback() {
        val items = traktService.getPlayback()

        val toInsert = mutableListOf<WatchHistoryEntity>()
        val toDelete = mutableListOf<String>()

        for (item in items) {
            val pausedAt = parsePausedAt(item.pausedAt)
            when (item.type) {
                "movie" -> {
                    val mediaItem = item.movie ?: continue
                    val id = mediaItem.ids.imdb ?: continue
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
                            id = id, type = "movie", title = mediaItem.title,
                            posterUrl = "https://images.metahub.space/poster/medium/$id/img",
                            backdropUrl = "https://images.metahub.space/background/medium/$id/img",
                            progressMs = (item.progress * 1000.0).toLong(), durationMs = 100000L,
                            lastWatchedAt = pausedAt
                        ))
                }
                "episode" -> {
                    val show = item.show ?: continue
                    val imdbId = show.ids.imdb ?: continue
                    val ep = item.episode ?: continue
                    // Uses the same "imdb:season:episode" id as the history row, so both sources
                    // refer to one episode entry.
                    val epId = "$imdbId:${ep.season}:${ep.number}"
                    if (item.progress >= 90.0) { toDelete.add(epId); continue }
                    val existing = watchHistoryRepository.getById(epId)
                    val existingProgress = if (existing != null && existing.durationMs > 0)
                        existing.progressMs.toDouble() / existing.durationMs * 100.0 else 0.0
                    // Same rule as for movies: move forward only on a gap of more than 2 points,
                    // and ignore rows with zero duration.
                    if (item.progress > existingProgress + 2.0 && existing != null && existing.durationMs > 0)
                        toInsert.add(existing.copy(
                            progressMs = (item.progress / 100.0 * existing.durationMs).toLong(),
                            lastWatchedAt = pausedAt
                        ))
                    else if (existing == null)
                        toInsert.add(WatchHistoryEntity(
                            id = epId, type = "series", title = show.title,
                            posterUrl = "https://images.metahub.space/poster/medium/$imdbId/img",
                            backdropUrl = "https://images.metahub.space/background/medium/$imdbId/img",
                            progressMs = (item.progress * 1000.0).toLong(), durationMs = 100000L,
                            season = ep.season, episode = ep.number, lastWatchedAt = pausedAt
                        ))
                }
            }
        }
        // Inserts and deletes are collected first and then applied in a single call after the
        // loop.
        watchHistoryRepository.applyBatch(toInsert, toDelete)
    }

}
