/*
 * Starts the stream for each next-episode event, then sets the displayed season, episode and title
 * to the event's values. It also resets the last-input time to now.
 */
package com.norteren.doevstream.feature.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.FlowCollector

internal class NextEpisodeCollector(
    private val playStream: (url: String) -> Unit,
    private val lastInputTimeMs: AtomicLong,
    private val displaySeason: MutableIntState,
    private val displayEpisode: MutableIntState,
    private val displayEpisodeTitle: MutableState<String?>,
) : FlowCollector<NextEpisodeEvent> {
    override suspend fun emit(value: NextEpisodeEvent) {
        // An event with no URL returns here, so the stream and the displayed labels stay
        // unchanged.
        playStream(value.url ?: return)
        displaySeason.intValue = value.season
        displayEpisode.intValue = value.episode
        displayEpisodeTitle.value = value.episodeTitle
        lastInputTimeMs.set(System.currentTimeMillis())
    }
}
