package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** TMDB `/find/{external_id}`: the movies and shows an IMDb id maps to. */
data class TmdbFindResponse(
    @SerializedName("movie_results") val movieResults: List<TmdbDiscoverItem> = emptyList(),
    @SerializedName("tv_results") val tvResults: List<TmdbDiscoverItem> = emptyList(),
)
