package com.norteren.doevstream.core.network.model

/**
 * What a chosen stream belongs to, handed to the player together with the stream.
 */
data class StreamTitleContext(
    val contentId: String,
    val type: String,
    val season: Int,
    val episode: Int,
    val title: String,
    val episodeTitle: String?,
    val thumbnail: String?,
    val poster: String?,
)
