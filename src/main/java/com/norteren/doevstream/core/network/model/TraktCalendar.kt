package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** `/calendars/my/movies`: a movie and its release date. */
data class TraktCalendarMovie(
    @SerializedName("released") val released: String? = null,
    @SerializedName("movie") val movie: TraktMediaItem = TraktMediaItem(),
)

/** `/calendars/my/shows`: an episode airing at [firstAired]. */
data class TraktCalendarShow(
    @SerializedName("first_aired") val firstAired: String? = null,
    @SerializedName("episode") val episode: TraktEpisode = TraktEpisode(),
    @SerializedName("show") val show: TraktMediaItem = TraktMediaItem(),
)
