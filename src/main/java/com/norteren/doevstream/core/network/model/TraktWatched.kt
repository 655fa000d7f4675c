package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * `/sync/watched/shows` entry. [seasons] is absent when the request asked for no seasons, or for
 * shows Trakt lists without episode detail.
 */
data class TraktWatchedShow(
    @SerializedName("plays") val plays: Int = 0,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    @SerializedName("show") val show: TraktMediaItem = TraktMediaItem(),
    @SerializedName("seasons") val seasons: List<TraktWatchedSeason>? = null,
)

data class TraktWatchedSeason(
    @SerializedName("number") val number: Int = 0,
    @SerializedName("episodes") val episodes: List<TraktWatchedEpisode>? = null,
)

data class TraktWatchedEpisode(
    @SerializedName("number") val number: Int = 0,
    @SerializedName("plays") val plays: Int = 0,
)

/** `/sync/watched/movies` entry. */
data class TraktWatchedMovie(
    @SerializedName("plays") val plays: Int = 0,
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    @SerializedName("movie") val movie: TraktMediaItem = TraktMediaItem(),
)

/**
 * The (season, episode) pairs of a watched show, or null when the entry carries no seasons, so the
 * caller knows to fetch the show's progress instead. Season 0 (specials) counts like any other.
 */
fun TraktWatchedShow.watchedEpisodesOrNull(): Set<Pair<Int, Int>>? {
    val list = seasons ?: return null
    return list.flatMapTo(mutableSetOf()) { season ->
        season.episodes.orEmpty().map { season.number to it.number }
    }
}
