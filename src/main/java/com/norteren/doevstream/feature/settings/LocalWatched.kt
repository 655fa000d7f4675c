/*
 * Immutable watched entry keyed by imdbId; season, episode and timestamp may be null.
 */
package com.norteren.doevstream.feature.settings

data class LocalWatched(
	val imdbId: String,
	val isMovie: Boolean,
	val season: Int?,
	val episode: Int?,
	val lastWatchedAt: String?,
)
