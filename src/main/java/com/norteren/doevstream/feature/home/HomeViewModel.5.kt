package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Locale

class HomeViewModel(
    private val catalogRepository: CatalogRepository,
    private val traktWatchedRepository: TraktWatchedRepository,
) : ViewModel() {

    private var bulkProgressFetchedAt: Long = 0L
    private var bulkProgressSucceeded: Boolean = false

    private val cwBuilder = ContinueWatchingBuilder { percent ->
        uiString(R.string.cw_percent_watched, percent)
    }

    private val progressCache = mutableMapOf<String, CachedProgress>()
    private val progressCacheMutex = Mutex()

    private suspend fun clearProgressCache() {
        progressCacheMutex.withLock {
            progressCache.clear()
        }
        bulkProgressFetchedAt = 0L
        bulkProgressSucceeded = false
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
            "${entity.id}|${entity.type}|${entity.season}|${entity.episode}|${entity.name}|$bucket"
        }
}
