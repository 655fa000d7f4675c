package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.model.TmdbDiscoverItem
import com.norteren.doevstream.core.network.model.TraktHistoryItem
import com.norteren.doevstream.core.supabase.TraktLinkSyncRepository
import com.norteren.doevstream.core.ui.model.ContentItem
import java.time.Instant
import java.util.Locale

class HomeViewModel(
    private val tmdbService: TmdbService,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val appPreferences: AppPreferences,
    private val traktSyncRepo: TraktLinkSyncRepository,
) : ViewModel() {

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

    /**
     * In-memory memo of each excluded show's exclusion timestamp (ISO-8601),
     * keyed by contentId. Feeds the Continue Watching diff in
     * [resolveEffectiveExclusions]. Reset on process death.
     */
    private val excludedAtByShow: MutableMap<String, String> = HashMap()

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
            contentId = imdbId,
            contentType = "movie",
            title = title,
            posterUrl = TmdbService.posterUrl(item.posterPath),
            backdropUrl = TmdbService.backdropUrl(item.backdropPath),
            synopsis = item.overview,
            year = item.releaseDate?.take(4),
            rating = if (item.voteAverage > 0) String.format(Locale.ROOT, "%.1f", item.voteAverage) else null,
        )
    }

}
