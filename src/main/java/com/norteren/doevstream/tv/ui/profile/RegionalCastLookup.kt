package com.norteren.doevstream.tv.ui.profile

import com.norteren.doevstream.core.network.model.TmdbCastMember

/** Verilen dildeki ilk filmin fotoğraflı ilk altı oyuncusu; hata olursa boş liste. */
internal suspend fun regionalCastLookup(
    model: ProfileSelectorViewModel,
    lang: String
): List<TmdbCastMember> = runCatching {
    val movie = model.tmdbService.discoverMoviesByLanguage(lang).results.firstOrNull()
        ?: return@runCatching emptyList()
    // The six kept are the first six members, in billing order, that have a profile photo.
    model.tmdbService.getMovieCredits(movie.id, lang)
        .cast
        .sortedBy { it.order }
        .filter { !it.profilePath.isNullOrBlank() }
        .take(6)
}.getOrElse { emptyList() }
