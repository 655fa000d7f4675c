package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.supabase.RemoteWatchProgressLite
import com.norteren.doevstream.core.ui.model.ContentItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val continueWatchingDao: ContinueWatchingDao,
    private val watchedEpisodeDao: WatchedEpisodeDao,
    private val watchHistoryDao: WatchHistoryDao,
    private val savedStreamsDao: SavedStreamsDao,
    private val appPreferences: AppPreferences,
    private val catalogRepository: CatalogRepository,
    private val downloadRepository: DownloadRepository,
    private val traktSupabaseRepository: TraktSupabaseRepository,
    private val supabaseProfileCloudRepository: SupabaseProfileCloudRepository,
) : ViewModel() {

    private data class SyncedPlaybackSettings(
        val autoplayNext: Boolean,
        val autoplayPreviews: Boolean,
        val preferredQuality: String,
        val preferLanguageStreams: Boolean,
        val showLiveTvTab: Boolean,
        val backgroundPlay: Boolean,
        val nextPopupSeconds: Int,
        val autoplayCountdownSeconds: Int,
        val seekStepSeconds: Int,
    )

    private data class HomeOverlayState(
        val recentSearches: List<String> = emptyList(),
        val traktLinked: Boolean = false,
        val traktStatusMessage: String = "",
        val subscribeCta: String = "",
        val heroEnrichment: Map<String, Triple<String, String, String>> = emptyMap(),
        val heroFetching: Boolean = false,
        val operationMessage: String? = null,
        val syncStatusMessage: String? = null,
        val lastBackupAt: Long? = null,
        val availableBackups: List<AutomaticBackupInfo> = emptyList(),
        val remindPassword: Boolean = false,
    )

    private data class DownloadHomeState(
        val downloads: List<DownloadEntity> = emptyList(),
        val offlineMode: Boolean = false,
    )

    private val _catRowItems = MutableStateFlow<Map<String, List<ContentItem>>>(emptyMap())
    private val _catRowTopNav = MutableStateFlow<DoevTopNavId?>(null)
    private val _catRowLoading = MutableStateFlow(false)
    private val _overlayState = MutableStateFlow(HomeOverlayState())
    private val _downloadHomeState = MutableStateFlow(DownloadHomeState())

    private val continueWatchingFlow = continueWatchingDao.getAllByLastWatched()
    private val catMovieRowRef: CategoryRowRef? = null
    private val catSeriesRowRef: CategoryRowRef? = null

    /**
     * Returns 0L when the DAO reports no remote watched timestamp.
     */
    private suspend fun resolveLocalRemoteUpdatedAt() =
        watchedEpisodeDao.resolveLatestRemoteWatchedUpdatedAt() ?: 0L

    // Writes the synced playback settings into the local preferences, one after another.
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

    private fun buildHeroItems(rows: List<HomeContentRow>): List<ContentItem> {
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
            positionMs = remote.positionMs,
            durationMs = remote.durationMs,
            season = season,
            episode = episode,
            updatedAt = updatedAt,
        ) ?: WatchHistoryEntity(
            contentId = remote.contentId,
            contentType = remote.contentType,
            title = "",
            positionMs = remote.positionMs,
            durationMs = remote.durationMs,
            season = season,
            episode = episode,
            updatedAt = updatedAt,
        )
    }
}
