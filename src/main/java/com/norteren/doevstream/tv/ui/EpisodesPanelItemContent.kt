/*
 * Renders the episode at an index as an EpisodeCard and binds the click, focus and mark-watched
 * callbacks to that episode. The watched flag comes from looking up its season and episode in
 * watchedEpisodes. isFirst depends only on index 0.
 */
package com.norteren.doevstream.tv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.norteren.doevstream.core.network.model.Episode

internal class EpisodesPanelItemContent(
    private val items: List<Episode>,
    private val targetIndex: Int,
    private val panelFr: FocusRequester,
    private val watchedEpisodes: Set<TvDetailViewModel.EpisodeKey>,
    private val onEpisodeClick: (Episode) -> Unit,
    private val onEpisodeSelect: (Episode) -> Unit,
    private val onLeft: () -> Unit,
    private val onEpisodeMarkToggle: (Episode) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        val isFirst = index == 0
        // The panel requester goes to targetIndex, not to the first card. With targetIndex 3,
        // requesting panelFr focuses the fourth card. An index outside the list leaves no card
        // holding it.
        val focusReq = if (index == targetIndex) panelFr else null
        val isWatched = watchedEpisodes.contains(TvDetailViewModel.EpisodeKey(episode.season, episode.episode))

        EpisodeCard(
            episode = episode,
            isFirst = isFirst,
            focusRequester = focusReq,
            isWatched = isWatched,
            onClick = { onEpisodeClick(episode) },
            onFocused = { onEpisodeSelect(episode) },
            onLeft = onLeft,
            onMarkWatched = { onEpisodeMarkToggle(episode) }
        )
    }
}
