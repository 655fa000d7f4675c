/*
 * Fetches one addon's streams for the title or a chosen episode, ranks them, and publishes them as
 * the active addon-streams panel in the view model state. The request URL is built from the
 * addon's base URL, the content type and the content id. Before the stream fetch, an episode hint
 * is fetched for series and a year hint for movies, so streams that look mislabeled can be moved
 * down. Reported failures and thrown exceptions both still replace the panel with an empty,
 * non-loading one, so the loading state always ends.
 */
package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.network.api.StreamFetchResult
import com.norteren.doevstream.core.network.api.buildStreamUrl
import com.norteren.doevstream.core.network.api.fetchEpisodeHint
import com.norteren.doevstream.core.network.api.fetchMovieHint
import com.norteren.doevstream.core.network.api.fetchStreamsWithRetry
import com.norteren.doevstream.core.network.api.streamLooksMislabeled
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.rank.StreamRanking
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

internal suspend fun TvDetailViewModel.loadAddonStreamsPanel(
    addon: TvDetailViewModel.AddonChip,
    panelEpisode: Episode?
) {
    try {
        // A manifest URL ending in /manifest.json loses that suffix to give the addon base; any
        // other URL is used unchanged.
        val base = addon.manifestUrl.removeSuffix("/manifest.json")
        // An episode panel queries the episode's own id; otherwise the title's contentId is used.
        val contentIdForPanel = panelEpisode?.id ?: contentId
        val streamUrl = buildStreamUrl(base, contentType, contentIdForPanel)
        val expectedSeasonEpisode = if (contentType == "series") fetchEpisodeHint(service, contentIdForPanel) else null
        val movieExpectedYear = if (contentType == "movie") fetchMovieHint(service, contentIdForPanel) else null
        when (val result = fetchStreamsWithRetry(service, streamUrl)) {
            is StreamFetchResult.Failed -> {
                // Only this path carries an error message into the panel.
                val errorMsg = result.reason
                _state.update {
                    it.copy(
                        activePanel = TvDetailViewModel.PanelContent.AddonStreams(
                            addonName = addon.name,
                            addonLogo = addon.logo,
                            streams = emptyList(),
                            isLoading = false,
                            episode = panelEpisode,
                            error = errorMsg
                        )
                    )
                }
            }
            else -> {
                val streams = result.streamsOrEmpty()
                // Content language falls back to en when the stored preference is null.
                val lang = appPreferences.contentLanguage.first() ?: "en"
                val preferLang = appPreferences.preferLanguageStreams.first()
                val ranked = StreamRanking.rankStreams(streams, lang, preferLang)
                // Streams that look mislabeled for this title/episode go to the end, keeping rank order otherwise
                val sorted = ranked.sortedBy {
                    streamLooksMislabeled(it, contentIdForPanel, null, expectedSeasonEpisode, movie = movieExpectedYear)
                }
                logPanelLoad("chip", addon, contentIdForPanel, sorted)
                // The first stream after sorting becomes the selected stream; an empty list keeps
                // the previous selection.
                _state.update {
                    it.copy(
                        activePanel = TvDetailViewModel.PanelContent.AddonStreams(
                            addonName = addon.name,
                            addonLogo = addon.logo,
                            streams = sorted,
                            isLoading = false,
                            episode = panelEpisode
                        ),
                        selectedStream = sorted.firstOrNull() ?: it.selectedStream
                    )
                }
            }
        }
    } catch (e: Exception) {
        // Thrown exceptions give an empty panel with no error text, unlike reported failures.
        _state.update {
            it.copy(
                activePanel = TvDetailViewModel.PanelContent.AddonStreams(
                    addonName = addon.name,
                    addonLogo = addon.logo,
                    streams = emptyList(),
                    isLoading = false,
                    episode = panelEpisode
                )
            )
        }
    }
}
