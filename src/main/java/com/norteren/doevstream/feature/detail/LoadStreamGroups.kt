package com.norteren.doevstream.feature.detail

import com.norteren.doevstream.core.network.api.EpisodeHint
import com.norteren.doevstream.core.network.api.MovieHint
import com.norteren.doevstream.core.network.model.MetaFull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Запрашивает стримы у всех аддонов параллельно и ждёт все ответы. Порядок
// групп — порядок аддонов в списке; аддоны без групп (null) отбрасываются.
@Suppress("LongParameterList")
internal suspend fun CoroutineScope.loadStreamGroups(
    model: DetailViewModel, addonBases: List<Pair<String, String>>, type: String, id: String,
    lang: String, languageFirst: Boolean,
    meta: MetaFull?, episodeHint: EpisodeHint?, movieHint: MovieHint?,
): List<StreamGroup> = addonBases.map { (name, base) ->
    async {
        // Pairs are read as (name, base). fetchStreamGroup catches its own exceptions, so one
        // failing addon doesn't cancel the others through awaitAll.
        model.fetchStreamGroup(base, type, id, name, lang, languageFirst, meta, episodeHint, movieHint)
    }
}.awaitAll().filterNotNull()
