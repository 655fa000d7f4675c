/*
 * Builds a TmdbPerson from the first movie search hit that has a poster, and gives null if nothing
 * matches or anything throws.
 */
package com.norteren.doevstream.tv.ui.profile

import com.norteren.doevstream.core.network.model.TmdbPerson

internal suspend fun cartoonPersonLookup(
    model: ProfileSelectorViewModel,
    query: String
): TmdbPerson? = runCatching {
    val res = model.tmdbService.searchMovie(query).results
        .firstOrNull { !it.posterPath.isNullOrBlank() }
    // Negates the movie id, so 42 becomes -42, and falls back to the query when the title is null.
    res?.let { TmdbPerson(-it.id, it.title ?: query, it.posterPath) }
}.getOrNull()
