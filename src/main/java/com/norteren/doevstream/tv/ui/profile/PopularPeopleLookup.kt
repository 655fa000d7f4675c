/*
 * Fetches only page 1 of popular people for lang, and returns null instead of passing on any
 * thrown error.
 */
package com.norteren.doevstream.tv.ui.profile

import com.norteren.doevstream.core.network.model.TmdbPersonPopularResponse

internal suspend fun popularPeopleLookup(
    model: ProfileSelectorViewModel,
    lang: String
): TmdbPersonPopularResponse? = runCatching {
    model.tmdbService.getPopularPeople(lang, 1)
}.getOrNull()
