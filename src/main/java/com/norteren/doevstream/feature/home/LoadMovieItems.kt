/*
 * Trims a discover response to its first results and resolves each movie in its own async child of
 * one coroutine scope.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.model.TmdbDiscoverResponse
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Resolves up to [limit] movie results concurrently. */
internal suspend fun MoviesShowsProviderViewModel.loadMovieItems(
    response: TmdbDiscoverResponse,
    limit: Int,
): List<ContentItem> = coroutineScope {
    // awaitAll keeps input order and filterNotNull drops unresolved entries, so limit 5 with one
    // null resolution yields 4 items; a thrown failure cancels all siblings.
    response.results.take(limit).map { item -> async { resolveMovieItem(item) } }.awaitAll().filterNotNull()
}
