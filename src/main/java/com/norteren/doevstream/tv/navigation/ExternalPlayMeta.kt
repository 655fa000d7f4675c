package com.norteren.doevstream.tv.navigation

/**
 * What an external player was launched with, kept until its result comes back so the progress it
 * reports can be saved against the right title and episode.
 */
internal data class ExternalPlayMeta(
    val type: String,
    val contentId: String,
    val title: String,
    val poster: String?,
    val season: Int,
    val episode: Int,
)
