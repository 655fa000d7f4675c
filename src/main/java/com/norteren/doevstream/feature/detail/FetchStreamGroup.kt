package com.norteren.doevstream.feature.detail

import com.norteren.doevstream.core.network.api.EpisodeHint
import com.norteren.doevstream.core.network.api.MovieHint
import com.norteren.doevstream.core.network.api.StreamFetchResult
import com.norteren.doevstream.core.network.api.buildStreamUrl
import com.norteren.doevstream.core.network.api.fetchStreamsWithRetry
import com.norteren.doevstream.core.network.api.streamLooksMislabeled
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.rank.StreamRanking

// Один аддон: строит URL стрима и отдаёт его в [fetchStreamsWithRetry].
// Failed → группа с причиной ошибки; null, если рабочих стримов нет или
// запрос упал (пустых групп не рисуем). Похоже перепутанные стримы уходят в конец.
internal suspend fun DetailViewModel.fetchStreamGroup(
    base: String, type: String, id: String, name: String,
    lang: String, languageFirst: Boolean,
    meta: MetaFull?, episodeHint: EpisodeHint?, movieHint: MovieHint?,
): StreamGroup? = try {
    val url = buildStreamUrl(base, type, id)
    when (val result = fetchStreamsWithRetry(service, url)) {
        is StreamFetchResult.Failed -> StreamGroup(name, emptyList(), result.reason)
        is StreamFetchResult.Ok -> StreamRanking.rankStreams(result.streams, lang, languageFirst)
            .sortedBy { streamLooksMislabeled(it, id, meta?.name, episodeHint, movie = movieHint) }
            .takeIf { it.isNotEmpty() }?.let { StreamGroup(name, it) }
    }
} catch (e: Exception) {
    // Any exception, from URL building, fetching or ranking, yields null, so this addon is left
    // out instead of failing the whole load.
    null
}
