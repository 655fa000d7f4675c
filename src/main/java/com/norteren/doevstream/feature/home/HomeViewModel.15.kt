package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.network.model.TraktShowProgressResponse
import com.norteren.doevstream.core.network.model.watchedEpisodesOrNull
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.RemoteTraktWatched
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import retrofit2.HttpException

class HomeViewModel(
    private val traktService: TraktService,
    private val authRepo: AuthRepository,
    private val traktWatchedRepository: TraktWatchedRepository,
    private val traktSyncMarks: TraktSyncMarks,
) : ViewModel() {

    private val _traktWatchedEpisodes = MutableStateFlow<Map<String, Set<Pair<Int, Int>>>>(emptyMap())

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
                    kind = "episode",
                    season = season,
                    episode = episode,
                    watchedAt = item.lastWatchedAt,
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
                            kind = "episode",
                            season = season.number,
                            episode = e.number,
                            watchedAt = e.lastWatchedAt ?: progress.lastWatchedAt,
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
                kind = "movie",
                watchedAt = item.lastWatchedAt,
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
}
