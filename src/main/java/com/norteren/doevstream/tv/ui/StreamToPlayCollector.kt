/*
 * Collector that unpacks each StreamToPlay into onPlayStream's six arguments, in the order url,
 * infoHash, title, poster, season, episode.
 */
package com.norteren.doevstream.tv.ui

import kotlinx.coroutines.flow.FlowCollector

internal class StreamToPlayCollector(
    private val onPlayStream: (String?, String?, String, String?, Int, Int) -> Unit,
) : FlowCollector<TvDetailViewModel.StreamToPlay> {

    override suspend fun emit(value: TvDetailViewModel.StreamToPlay) {
        onPlayStream(value.url, value.infoHash, value.title, value.poster, value.season, value.episode)
    }
}
