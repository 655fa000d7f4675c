/*
 * Carries next-episode details; stream URL, info hash and images may be null.
 */
package com.norteren.doevstream.feature.player

data class NextEpisodeEvent(
    val url: String?,
    val infoHash: String?,
    val season: Int,
    val episode: Int,
    val episodeTitle: String,
    val poster: String?,
    val episodeThumbnailUrl: String?,
)
