package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.supabase.TraktWatchedEpisodeTimedRef

/**
 * What Continue Watching knows of the profile's Trakt watched mirror: the watched episodes of a
 * show and whether a movie was watched.
 */
interface CwMirror {
    suspend fun episodesOf(showId: String): List<TraktWatchedEpisodeTimedRef>
    suspend fun isMovieWatched(movieId: String): Boolean
}

/**
 * The title a Continue Watching entry belongs to: an episode id `tt123:1:2` gives its show
 * `tt123`; any other id is its own title.
 */
fun cwTitleId(id: String): String = id.substringBefore(':')

@JvmName("cwTitleIdOf")
fun String.cwTitleId(): String = cwTitleId(this)
