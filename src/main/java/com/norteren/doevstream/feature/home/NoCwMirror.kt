package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.supabase.TraktWatchedEpisodeTimedRef

/**
 * [CwMirror] that reports no watched episodes and no watched movies.
 */
object NoCwMirror : CwMirror {
    /**
     * Every id gets the same empty answer, with no lookup.
     */
    override suspend fun episodesOf(showId: String): List<TraktWatchedEpisodeTimedRef> = emptyList()
    override suspend fun isMovieWatched(movieId: String): Boolean = false
}
