package com.norteren.doevstream.core.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norteren.doevstream.core.ui.R
import java.util.Locale

/**
 * Canonical English catalog titles mapped to their localized string resources.
 * A title absent from the map is shown as its original English string.
 */
private val KNOWN: Map<String, Int> = mapOf(
    // Row titles
    "Trending Movies" to R.string.row_trending_movies,
    "Trending TV Shows" to R.string.row_trending_shows,
    "Popular Movies" to R.string.row_popular_movies,
    "Popular Series" to R.string.row_popular_series,
    "New Movies" to R.string.row_new_movies,
    "New TV Shows" to R.string.row_new_shows,
    "All Shows" to R.string.row_all_shows,
    "Kids Movies" to R.string.row_kids_movies,
    "Family Movies" to R.string.row_family_movies,
    "Kids Shows" to R.string.row_kids_shows,
    "Cartoons" to R.string.row_cartoons,
    "Continue Watching" to R.string.row_continue_watching,
    // Genres
    "Action" to R.string.genre_action,
    "Adventure" to R.string.genre_adventure,
    "Animation" to R.string.genre_animation,
    "Comedy" to R.string.genre_comedy,
    "Crime" to R.string.genre_crime,
    "Documentary" to R.string.genre_documentary,
    "Drama" to R.string.genre_drama,
    "Family" to R.string.genre_family,
    "Fantasy" to R.string.genre_fantasy,
    "History" to R.string.genre_history,
    "Horror" to R.string.genre_horror,
    "Music" to R.string.genre_music,
    "Mystery" to R.string.genre_mystery,
    "Romance" to R.string.genre_romance,
    "Science Fiction" to R.string.genre_science_fiction,
    "Sci-Fi" to R.string.genre_science_fiction,
    "Thriller" to R.string.genre_thriller,
    "War" to R.string.genre_war,
    "Western" to R.string.genre_western,
    // Categories
    "Movies" to R.string.cat_movies,
    "TV Shows" to R.string.cat_tv_shows,
    "Live TV" to R.string.cat_live_tv,
    "Popular" to R.string.browse_popular,
    "New" to R.string.cat_new,
    "Featured" to R.string.cat_featured,
    // Further genres
    "Biography" to R.string.genre_biography,
    "Sport" to R.string.genre_sport,
    "Anime" to R.string.genre_anime,
    "Kids" to R.string.genre_kids,
    "Reality" to R.string.genre_reality,
    "Talk Show" to R.string.genre_talk_show,
    "Game Show" to R.string.genre_game_show,
    "Stand-up Comedy" to R.string.genre_standup,
    "Superhero" to R.string.genre_superhero,
    "Paranormal" to R.string.genre_paranormal,
    "Cooking" to R.string.genre_cooking,
    "Travel" to R.string.genre_travel,
    "True Crime" to R.string.genre_true_crime,
    "Nature" to R.string.genre_nature,
    "Science" to R.string.genre_science,
    "Technology" to R.string.genre_technology,
    "Musical" to R.string.genre_musical,
    "Short" to R.string.genre_short,
    "Film-Noir" to R.string.genre_film_noir,
    "Reality-TV" to R.string.genre_reality,
    "Talk-Show" to R.string.genre_talk_show,
    "Game-Show" to R.string.genre_game_show,
)

/** Catalogs titled `"<title> Top 10"` (title-interpolated). */
private val TOP10 = Regex("^(.+) Top 10$")

/** Runtime strings of the form `"<minutes> min"`. */
private val RUNTIME_MIN = Regex("^(\\d+)\\s*min$")

/**
 * Returns the localized display string for a canonical English catalog title. Unknown titles
 * fall back to the English original.
 */
@Composable
fun catalogRowTitle(english: String): String {
    // Exact, case-sensitive lookup runs first, so a listed title never reaches the Top 10 pattern;
    // "action" or "Action " falls through unchanged.
    KNOWN[english]?.let { return stringResource(it) }
    // "Action Top 10" passes "Action" to row_top10 as-is; the captured title is not itself
    // localized. A bare "Top 10" does not match because the group needs at least one character.
    TOP10.find(english)?.let { match ->
        return stringResource(R.string.row_top10, match.groupValues[1])
    }
    // Unmatched titles are shown in English rather than left blank.
    return english
}

/**
 * Localizes a `"<n> min"` runtime string. A non-matching value is returned unchanged.
 */
@Composable
fun runtimeText(raw: String): String {
    // Only the trimmed "<digits> min" shape matches: " 90min " gives 90, "007 min" gives 7, and
    // "90 mins" or "1h 30 min" is returned untouched. A digit run beyond Int range makes toInt
    // throw instead of falling back.
    val minutes = RUNTIME_MIN.find(raw.trim())?.groupValues?.get(1)?.toInt()
        ?: return raw
    // The localized pattern is formatted with the parsed Int as its only argument.
    val pattern = stringResource(R.string.runtime_min)
    // Locale.ROOT keeps the number in ASCII digits whatever the user's locale, so 90 stays "90".
    return String.format(Locale.ROOT, pattern, minutes)
}
