package com.norteren.doevstream.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.api.TraktService
import com.norteren.doevstream.core.network.model.TmdbDiscoverItem
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.util.AppStrings
import com.norteren.doevstream.feature.settings.TraktRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val catalogRepository: CatalogRepository,
    private val contentRepository: ContentRepository,
    private val appPreferences: AppPreferences,
    private val tmdbService: TmdbService,
    private val traktService: TraktService,
    private val traktRepository: TraktRepository,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    private val _upcomingMovies = MutableStateFlow<List<ContentItem>>(emptyList())
    private val _upcomingShows = MutableStateFlow<List<ContentItem>>(emptyList())

    private suspend fun resolveNewSeriesItem(tmdbItem: TmdbDiscoverItem): ContentItem? {
        val imdbId = try {
            tmdbService.getTvExternalIds(tmdbItem.id).imdbId
        } catch (_: Throwable) { null }

        // A failed or blank IMDb lookup yields null, so the caller gets no item.
        val effectiveId = imdbId?.takeIf { it.isNotBlank() } ?: return null
        val title      = tmdbItem.name ?: tmdbItem.title ?: return null
        val year       = tmdbItem.firstAirDate?.take(4)
        // A zero average counts as unrated; Locale.ROOT keeps a dot decimal, so 7.46 becomes
        // "7.5".
        val rating     = tmdbItem.voteAverage.takeIf { it > 0 }?.let { String.format(Locale.ROOT, "%.1f", it) }

        return ContentItem(
            id           = effectiveId,
            type         = "series",
            name         = title,
            poster       = TmdbService.posterUrl(tmdbItem.posterPath),
            background   = TmdbService.backdropUrl(tmdbItem.backdropPath),
            description  = tmdbItem.overview,
            releaseInfo  = year,
            imdbRating   = rating,
        )
    }

    private suspend fun syncFromTrakt(profileId: String) {
        // A failed refresh is ignored, and the token is read afterwards so a refreshed one is
        // used.
        runCatching { traktRepository.tryRefreshToken() }
        val traktToken = appPreferences.traktAccessTokenFor(profileId).first()
        // Without a token, no sync runs and the progress cache stays as it is.
        if (traktToken.isNullOrBlank()) return

        // Run all syncs independently — one failure should not block others
        runCatching { syncTraktPlayback() }
        runCatching { syncTraktWatchlist() }
        runCatching { syncTraktCalendar() }
        runCatching { syncTraktHistoryRows() }
        runCatching { syncTraktWatched(profileId) }
        // This runs even when every sync above failed.
        clearProgressCache()
    }

    private suspend fun syncTraktCalendar() {
        // Locale.US keeps the digits ASCII, and the date uses the device time zone.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        val movies = traktService.getCalendarMovies(today, days = 90)
        if (movies.isNotEmpty()) {
            val items = movies.mapNotNull { entry ->
                val imdbId = entry.movie.ids.imdb ?: return@mapNotNull null
                ContentItem(
                    id          = imdbId,
                    type        = "movie",
                    name        = entry.movie.title,
                    poster      = "https://images.metahub.space/poster/medium/$imdbId/img",
                    background  = "https://images.metahub.space/background/medium/$imdbId/img",
                    description = entry.released?.let { AppStrings.get(appContext, R.string.home_releases, formatTraktDate(it)) },
                    releaseInfo = entry.movie.year?.toString(),
                )
            }
            // An empty result leaves the saved row and the current list as they were.
            if (items.isNotEmpty()) {
                catalogRepository.saveHomeRow("trakt_upcoming_movies", items)
                _upcomingMovies.value = items
            }
        }

        val shows = traktService.getCalendarShows(today, days = 30)
        if (shows.isNotEmpty()) {
            val items = shows
                .groupBy { it.show.ids.imdb ?: "trakt:${it.show.ids.trakt}" }
                .mapNotNull { (_, episodes) ->
                    val first = episodes.minByOrNull { it.firstAired ?: "" } ?: return@mapNotNull null
                    // Series without an IMDb id are dropped here, because the id and both artwork
                    // URLs are built from it.
                    val imdbId = first.show.ids.imdb ?: return@mapNotNull null
                    // Season and episode numbers are zero-padded to two digits, so season 1,
                    // episode 5 becomes "S01E05".
                    val s = first.episode.season.toString().padStart(2, '0')
                    val e = first.episode.number.toString().padStart(2, '0')
                    // take(10) keeps only the leading date part of the air timestamp.
                    val airDate = first.firstAired?.let { " • ${formatTraktDate(it.take(10))}" } ?: ""
                    ContentItem(
                        id          = imdbId,
                        type        = "series",
                        name        = first.show.title,
                        poster      = "https://images.metahub.space/poster/medium/$imdbId/img",
                        background  = "https://images.metahub.space/background/medium/$imdbId/img",
                        description = "S${s}E${e}$airDate",
                        releaseInfo = first.show.year?.toString(),
                    )
                }
            // An empty result leaves the saved row and the current list as they were.
            if (items.isNotEmpty()) {
                catalogRepository.saveHomeRow("trakt_upcoming_shows", items)
                _upcomingShows.value = items
            }
        }
    }

}
