/*
 * Fetches streams for one series episode from a single addon, ranks them by the user's language
 * preferences and shows them in the detail view's addon-streams panel. Every path ends by
 * replacing activePanel. A Failed fetch passes its reason, success passes the ranked list, and a
 * thrown exception leaves an empty list.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.api.StreamFetchResult
import com.norteren.doevstream.core.network.api.buildStreamUrl
import com.norteren.doevstream.core.network.api.fetchStreamsWithRetry
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.rank.StreamRanking
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

suspend fun playEpisodeViaFirstAddon(
    chip: TvDetailViewModel.AddonChip,
    ep: Episode,
    model: TvDetailViewModel,
) {
    try {
        val baseUrl = chip.manifestUrl.removeSuffix("/manifest.json")
        val streamUrl = buildStreamUrl(baseUrl, "series", ep.id)
        val result = fetchStreamsWithRetry(model.service, streamUrl)
        // A Failed result publishes its reason and returns early, so ranking and logging are
        // skipped.
        val streams = if (result is StreamFetchResult.Failed) {
            model._state.update {
                it.copy(activePanel = TvDetailViewModel.PanelContent.AddonStreams(
                    chip.name, chip.logo, emptyList(), false, ep, result.reason
                ))
            }
            return
        } else {
            result.streamsOrEmpty()
        }
        // Each preference is read once with first(). A null content language falls back to "en".
        val lang = model.appPreferences.contentLanguage.first() ?: "en"
        val preferLang = model.appPreferences.preferLanguageStreams.first()
        val sorted = StreamRanking.rankStreams(
            streams,
            lang,
            preferLang
        )
        // Only a successful fetch is logged, after ranking.
        model.logPanelLoad("episode-play", chip, ep.id, sorted)
        model._state.update {
            it.copy(activePanel = TvDetailViewModel.PanelContent.AddonStreams(
                chip.name, chip.logo, sorted, false, ep
            ))
        }
    } catch (e: Exception) {
        // Any error leaves the panel with an empty stream list.
        model._state.update {
            it.copy(activePanel = TvDetailViewModel.PanelContent.AddonStreams(
                chip.name, chip.logo, emptyList(), false, ep
            ))
        }
    }
}
