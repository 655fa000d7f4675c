/*
 * Asks each subtitle addon concurrently for a stream's subtitles and adds their display language
 * names to the caller's set. The set is changed only after every request has finished, failed or
 * timed out.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.network.api.buildSubtitleUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeout

suspend fun CoroutineScope.collectAudioSubtitles(
    subtitleAddons: List<AddonEntity>,
    model: TvDetailViewModel,
    streamId: String,
    subtitleLangs: MutableSet<String>,
) {
    subtitleAddons.map { subAddon ->
        async {
            // A failing or slow addon contributes no subtitles.
            try {
                val baseUrl = subAddon.manifestUrl.removeSuffix("/manifest.json")
                val subUrl = buildSubtitleUrl(baseUrl, model.contentType, streamId)
                // Each addon gets 8000 ms. A timeout throws, and the catch below handles it like
                // any other failure.
                withTimeout(8000) { model.loadAudioSubtitles(subUrl) }.subtitles
            } catch (_: Exception) {
                emptyList()
            }
        }
    }.awaitAll().flatten().forEach { sub ->
        subtitleLangs.add(model.langCodeToDisplay(sub.lang))
    }
}
