/*
 * Home-screen constants and helpers: kids row definitions, the genre list, builders for cache keys
 * by row and genre, and a live-catalog type check.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.KidsBand
import java.util.Locale

internal const val PROGRESS_FALLBACK_CONCURRENCY: Int = 5

internal val KIDS_ROW_SPECS: List<KidsRowSpec> = listOf(
    KidsRowSpec("movies", "Kids Movies", "movie", null),
    KidsRowSpec("family_movies", "Family Movies", "movie", "10751"),
    KidsRowSpec("shows", "Kids Shows", "series", "10762"),
    KidsRowSpec("cartoons", "Cartoons", "series", "16"),
)

internal val GENRES: List<String> = listOf(
    "Action", "Comedy", "Drama", "Horror", "Science Fiction", "Thriller", "Documentary", "Animation",
)

/**
 * The check ignores case, so "TV" matches; a null type matches neither string and gives false.
 */
internal fun isLiveCatalog(type: String?): Boolean =
    type.equals("tv", ignoreCase = true) || type.equals("channel", ignoreCase = true)

/**
 * For example, a spec with id "shows", a band named B and language "en" gives
 * "home_kids_shows_B_en_v2".
 */
internal fun kidsRowCacheKey(spec: KidsRowSpec, band: KidsBand, language: String): String =
    "home_kids_" + spec.id + "_" + band.name + "_" + language + "_v2"

private const val CW_REBUILD_DEBOUNCE_MS: Long = 300L

private const val TAG: String = "HomeViewModel"

private const val KIDS_ROW_PAGES: Int = 2

internal fun genreCacheKey(genre: String): String {
    // The default rule would keep the space here and give "home_genre_science fiction".
    if (genre == "Science Fiction") {
        return "home_genre_scifi"
    }
    // Locale.ROOT makes the key independent of the device locale; "Action" gives
    // "home_genre_action".
    return "home_genre_${genre.lowercase(Locale.ROOT)}"
}

private const val CACHE_KEY_TRENDING: String = "home_trending"

private const val CACHE_KEY_SERIES: String = "home_series"

internal const val CACHE_KEY_UPCOMING_MOVIES: String = "trakt_upcoming_movies"

private const val CACHE_KEY_TRENDING_TV: String = "home_trending_tv"

internal const val CACHE_KEY_UPCOMING_SHOWS: String = "trakt_upcoming_shows"

internal const val CACHE_KEY_TRAKT_HISTORY: String = "trakt_history"
