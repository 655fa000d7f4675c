/*
 * Returns the first person found for name in lang whose profile path is non-blank, or null when
 * none matches or the call throws.
 */
package com.norteren.doevstream.tv.ui.profile

import com.norteren.doevstream.core.network.model.TmdbPerson

internal suspend fun curatedPersonLookup(
    model: ProfileSelectorViewModel,
    name: String,
    lang: String
): TmdbPerson? = runCatching {
    model.tmdbService.searchPerson(name, lang).results
        .firstOrNull { !it.profilePath.isNullOrBlank() }
}.getOrNull()
