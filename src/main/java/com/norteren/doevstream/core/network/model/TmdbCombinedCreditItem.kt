/*
 * Gson models of a person's combined credits from TMDB. Each credit is a movie or a show, so a
 * reader takes title with releaseDate or name with firstAirDate, whichever pair matches mediaType.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** One credit of `/person/{id}/combined_credits`; [mediaType] is "movie" or "tv". */
data class TmdbCombinedCreditItem(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    @SerializedName("media_type") val mediaType: String? = null,
    @SerializedName("popularity") val popularity: Double = 0.0,
)

/**
 * Only the cast list of the reply is read.
 */
data class TmdbCombinedCreditsResponse(
    @SerializedName("cast") val cast: List<TmdbCombinedCreditItem> = emptyList(),
)
