package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.model.TmdbDiscoverItem
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Filters out invalid items / non-new releases, takes the 20 newest, and resolves
 *  them concurrently. Order is date-descending (awaitAll preserves it). */
internal suspend fun MoviesShowsProviderViewModel.loadNewMoviesItems(
    results: List<TmdbDiscoverItem>,
    today: String,
): List<ContentItem> = coroutineScope {
    // The 20 cap applies before resolving, so nulls from resolveMovieItem can leave fewer than 20.
    // Filtering first means sorting never meets null titles or posters.
    results
        .filter { it.posterPath != null && it.title != null && isNewRelease(it.releaseDate, today) }
        .sortedByDescending { it.releaseDate }
        .take(20)
        .map { item -> async { resolveMovieItem(item) } }
        .awaitAll()
        .filterNotNull()
}
