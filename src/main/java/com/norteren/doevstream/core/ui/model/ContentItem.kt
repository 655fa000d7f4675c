package com.norteren.doevstream.core.ui.model

/**
 * One title as the rows, cards, billboards and grids show it, whatever it came from (an add-on
 * catalog, TMDB, Trakt, My List or the watch history).
 *
 * The field names follow the Stremio meta preview. Rows are cached as JSON, so a cached item can
 * come back with nulls in the non-null fields; `repairedCacheItems()` mends those.
 */
data class ContentItem(
    val id: String,
    /** "movie", "series", "channel", "tv", … */
    val type: String,
    val name: String,
    val poster: String? = null,
    val background: String? = null,
    val logo: String? = null,
    /** Overview, or a short label such as "S1E2 • Tomorrow" for calendar and history rows. */
    val description: String? = null,
    val releaseInfo: String? = null,
    val year: String? = null,
    val genres: List<String> = emptyList(),
    val imdbRating: String? = null,
    val runtime: String? = null,
    val trailer: String? = null,
    val posterShape: PosterShape = PosterShape.POSTER,
    /** Where the title was opened from (a tab or add-on); empty for the plain catalog. */
    val contentSource: String? = null,
    val trailerYouTubeId: String? = null,
    /** Watched share from 0 to 100; 0 hides the progress bar. */
    val progressPercent: Int = 0,
    /** New episodes not watched yet; 0 hides the badge. */
    val unwatchedCount: Int = 0,
)

/** Shape of a catalog's artwork, after the add-on manifest's `posterShape`. */
enum class PosterShape { POSTER, LANDSCAPE, SQUARE }
