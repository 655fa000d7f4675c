package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * A movie or show in TMDB's list replies (discover, trending, search, recommendations, find).
 * Movies carry [title]/[releaseDate], shows [name]/[firstAirDate].
 */
data class TmdbDiscoverItem(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("backdrop_path") val backdropPath: String? = null,
    @SerializedName("overview") val overview: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    @SerializedName("vote_average") val voteAverage: Double = 0.0,
    @SerializedName("adult") val adult: Boolean = false,
)
