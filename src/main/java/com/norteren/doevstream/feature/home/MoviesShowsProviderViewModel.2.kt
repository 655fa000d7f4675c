package com.norteren.doevstream.feature.home

import java.time.LocalDate

/** Row kinds for the "new_movies" and "new_shows" rows. */
const val ROW_KIND_NEW_MOVIES = "new_movies"
const val ROW_KIND_NEW_SHOWS = "new_shows"

private const val TAG = "MoviesShowsProviderVM"

// Number of pages fetched for the kids' new-shows row.
private const val KIDS_NEW_SHOWS_PAGES = 4

// Maximum age of a release that still counts as new.
private const val NEW_MOVIE_MAX_AGE_DAYS = 365L

// TMDB genre ids joined with "|", which TMDB treats as OR.
private const val KIDS_NEW_SHOWS_GENRES = "10762|10751"

/**
 * True iff an ISO `yyyy-MM-dd` release date is within the last
 * [NEW_MOVIE_MAX_AGE_DAYS] days of [today]. Unparseable / null dates are
 * treated as NOT new.
 */
fun isNewRelease(releaseDate: String?, today: String): Boolean {
    val date = releaseDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return false
    // An unparseable today makes every release count as not new.
    val now = runCatching { LocalDate.parse(today) }.getOrNull() ?: return false
    // The boundary is inclusive: a date exactly 365 days before today still counts as new, one day
    // older does not, and future dates also count as new.
    return !date.isBefore(now.minusDays(NEW_MOVIE_MAX_AGE_DAYS))
}
