package com.norteren.doevstream.core.network.api

/**
 * Airing context for one episode of a series.
 */
data class EpisodeHint(
    /** Year the show first aired, if known. */
    val showStartYear: Int?,
    /** Episode title, if known. */
    val episodeTitle: String?,
    /** Known air/release time in epoch milliseconds, or null when unknown. */
    val releasedEpochMs: Long?,
)
