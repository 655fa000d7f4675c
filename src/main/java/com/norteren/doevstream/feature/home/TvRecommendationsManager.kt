package com.norteren.doevstream.feature.home

import android.content.ContentValues
import android.content.Context
import android.media.tv.TvContract
import android.content.Intent
import android.os.Build
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.SafeLog
import kotlinx.coroutines.flow.first

/**
 * Publishes the titles in progress to the Android TV home screen's "Watch Next" row (API 26+).
 * Entries this app put there earlier are replaced, so the row follows the local history.
 */
class TvRecommendationsManager(
    private val context: Context,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val catalogRepository: CatalogRepository,
) {
    suspend fun publishWatchNext() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val resolver = context.contentResolver
        val recent = watchHistoryRepository.getRecent(MAX_ITEMS).first()
            .filter { it.durationMs > 0 && it.progressMs in 1 until it.durationMs }
        runCatching {
            resolver.delete(TvContract.WatchNextPrograms.CONTENT_URI, null, null)
            recent.forEach { h ->
                // Progress synced from another device names no title: the card takes it (and the poster) from the title's meta.
                val meta = if (h.title.isBlank()) catalogRepository.getOrFetchMeta(HomeCatalogRows.DEFAULT_CINEMETA_BASE, if (h.type == "movie") "movie" else "series", cwTitleId(h.id)) else null
                val values = ContentValues().apply {
                    put(TvContract.WatchNextPrograms.COLUMN_TYPE,
                        if (h.type == "movie") TvContract.WatchNextPrograms.TYPE_MOVIE else TvContract.WatchNextPrograms.TYPE_TV_EPISODE)
                    put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE)
                    put(TvContract.WatchNextPrograms.COLUMN_TITLE, meta?.name ?: h.title)
                    if (h.season > 0) put(TvContract.WatchNextPrograms.COLUMN_SEASON_DISPLAY_NUMBER, h.season.toString())
                    if (h.episode > 0) put(TvContract.WatchNextPrograms.COLUMN_EPISODE_DISPLAY_NUMBER, h.episode.toString())
                    (h.posterUrl ?: h.backdropUrl ?: meta?.poster)?.let { put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, it) }
                    put(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, h.progressMs.toInt())
                    put(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS, h.durationMs.toInt())
                    put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, h.lastWatchedAt)
                    put(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, h.id)
                    // Opens the app's launcher screen with the title named, so selecting the card resumes it.
                    context.packageManager.getLaunchIntentForPackage(context.packageName)
                        ?.putExtra("type", h.type)?.putExtra("contentId", cwTitleId(h.id))
                        ?.putExtra("title", meta?.name ?: h.title)?.putExtra("season", h.season)?.putExtra("episode", h.episode)
                        ?.let { put(TvContract.WatchNextPrograms.COLUMN_INTENT_URI, it.toUri(Intent.URI_INTENT_SCHEME)) }
                }
                resolver.insert(TvContract.WatchNextPrograms.CONTENT_URI, values)
            }
        }.onFailure {
            // Devices without the TV provider (or without its permission) simply get no row.
            SafeLog.w("TvRecommendations", "Watch Next not published: ${it.javaClass.simpleName}")
        }
    }

    private companion object {
        const val MAX_ITEMS = 10
    }
}
