/*
 * Supports playback in an external player: it exposes the default-player preference, works out
 * where to resume, and records what the other player reports back. Progress is keyed by content id
 * alone for movies, or by id:season:episode when season is positive, and reads and writes use the
 * same key. handleResult saves the position and a history entry locally first. Only if that
 * succeeds, and an active profile and signed-in user exist, does it push synced progress. Finished
 * titles whose id starts with "tt" are also recorded as watched, and added to Trakt history when
 * the profile holds a Trakt token.
 */
package com.norteren.doevstream.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.database.repository.WatchPositionRepository
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.network.model.TraktIds
import com.norteren.doevstream.core.network.model.TraktSyncEpisode
import com.norteren.doevstream.core.network.model.TraktSyncMovieItem
import com.norteren.doevstream.core.network.model.TraktSyncRequest
import com.norteren.doevstream.core.network.model.TraktSyncSeason
import com.norteren.doevstream.core.network.model.TraktSyncShowItem
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.ResumePositionResolver
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.WatchProgressSyncRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.time.Instant

/**
 * Playback handed to another app: the chosen player setting, where to resume, and the progress the
 * other app reports back on return (kept locally, synced, and on completion marked watched).
 */
class ExternalPlayerViewModel(
    private val watchPositionRepository: WatchPositionRepository,
    private val resumePositionResolver: ResumePositionResolver,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val progressSyncRepo: WatchProgressSyncRepository,
    private val traktService: TraktService,
    private val prefs: AppPreferences,
    private val authRepo: AuthRepository,
    private val traktWatchedRepository: TraktWatchedRepository,
) : ViewModel() {

    /** "exoplayer" (the built-in player) or "external". */
    val defaultPlayer: StateFlow<String> = prefs.defaultPlayer.map { it ?: "exoplayer" }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "exoplayer")

    /**
     * For example, ("tt1", 2, 5) gives "tt1:2:5", while ("tt1", 0, 3) gives "tt1" because season 0
     * or below counts as a movie and the episode is dropped.
     */
    private fun progressKey(contentId: String, season: Int, episode: Int) =
        if (season > 0) "$contentId:$season:$episode" else contentId

    /** The position (ms) to hand the other player, 0 to start from the beginning. */
    suspend fun getResumePosition(contentId: String, season: Int, episode: Int): Long {
        // A resolver exception or a null result both mean start at 0. The 90% rule uses integer
        // maths: for a duration of 3,600,000 ms, any position of 3,240,000 or more also restarts
        // at 0.
        val resume = runCatching {
            resumePositionResolver.resolve(progressKey(contentId, season, episode), isMovie = season <= 0)
        }.getOrNull() ?: return 0L
        // A finished title starts over.
        if (resume.durationMs > 0 && resume.positionMs >= resume.durationMs * 9 / 10) return 0L
        // A negative stored position is clamped to 0.
        return resume.positionMs.coerceAtLeast(0L)
    }

    /** What the other player reported on return: [completed] marks the title watched. */
    fun handleResult(
        type: String,
        contentId: String,
        title: String,
        poster: String?,
        season: Int,
        episode: Int,
        position: Long,
        duration: Long,
        completed: Boolean,
    ) {
        // A blank id saves nothing and syncs nothing.
        if (contentId.isBlank()) return
        // The work runs in viewModelScope, so it stops if the ViewModel is cleared before it
        // finishes.
        viewModelScope.launch {
            val key = progressKey(contentId, season, episode)
            // The same 90% rule as the resume check. For example, a duration of 1,000,000 and a
            // position of 900,000 count as finished even when completed is false.
            val finished = completed || (duration > 0 && position >= duration * 9 / 10)
            try {
                // The position is saved before the history entry. A failure in either ends the
                // coroutine, so no sync or watched marking happens.
                watchPositionRepository.save(key, position, duration)
                // The history id is the progress key, so each episode has its own entry and
                // replaying the same one reuses its id.
                watchHistoryRepository.applyBatch(
                    add = listOf(
                        WatchHistoryEntity(
                            id = key, type = type, title = title, posterUrl = poster,
                            progressMs = position, durationMs = duration,
                            season = season, episode = episode,
                        ),
                    ),
                    remove = emptyList(),
                )
            } catch (e: Exception) {
                SafeLog.e("EXT_PLAYER", "saving progress failed: ${e.message}")
                return@launch
            }
            // Without an active profile or a signed-in user, only the local save above happens.
            val profileId = prefs.activeProfileId.first() ?: return@launch
            val userId = authRepo.getCurrentUserId() ?: return@launch
            // For movies, season and episode are sent as null rather than 0.
            progressSyncRepo.push(
                profileId, contentId, type, season.takeIf { it > 0 }, episode.takeIf { it > 0 },
                position, duration, finished,
            )
            // Unfinished titles, and ids not starting with "tt", stop after the progress push.
            if (!finished || !contentId.startsWith("tt")) return@launch
            // The timestamp is an ISO-8601 UTC string, shared by the watched record and the Trakt
            // request.
            val watchedAt = Instant.now().toString()
            if (season > 0) {
                traktWatchedRepository.addEpisode(userId, profileId, contentId, season, episode, watchedAt)
            } else {
                traktWatchedRepository.addMovie(userId, profileId, contentId, watchedAt)
            }
            // Trakt's own history only when this profile has connected Trakt.
            if (prefs.traktAccessTokenFor(profileId).first().isNullOrBlank()) return@launch
            // A Trakt failure is only logged; the watched record written above stays.
            runCatching {
                traktService.addToHistory(
                    if (season > 0) {
                        // Episodes nest under a season, which nests under the show; the watched
                        // time is attached to the episode.
                        TraktSyncRequest(
                            shows = listOf(
                                TraktSyncShowItem(
                                    TraktIds(contentId),
                                    listOf(TraktSyncSeason(season, listOf(TraktSyncEpisode(episode, watchedAt)))),
                                ),
                            ),
                        )
                    } else {
                        TraktSyncRequest(movies = listOf(TraktSyncMovieItem(TraktIds(contentId), watchedAt)))
                    },
                )
            }.onFailure { SafeLog.e("EXT_PLAYER", "trakt history failed: ${it.message}") }
        }
    }
}
