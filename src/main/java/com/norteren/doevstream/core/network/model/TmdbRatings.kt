/*
 * Gson models of TMDB's age ratings. Shows give one rating per country directly. Movies nest
 * certifications inside each country's list of release dates, so reading a movie's rating means
 * picking a country and then one of its releases.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** `/tv/{id}/content_ratings`: one TV rating ("TV-Y7") per country. */
data class TmdbContentRatingsResponse(
    @SerializedName("results") val results: List<TmdbContentRating> = emptyList(),
)

/**
 * A country's TV rating, keyed by its ISO 3166-1 code.
 */
data class TmdbContentRating(
    @SerializedName("iso_3166_1") val country: String = "",
    @SerializedName("rating") val rating: String = "",
)

/** `/movie/{id}/release_dates`: the releases, with their certification, per country. */
data class TmdbReleaseDatesResponse(
    @SerializedName("results") val results: List<TmdbCountryReleases> = emptyList(),
)

/**
 * One country's releases, in the order TMDB lists them.
 */
data class TmdbCountryReleases(
    @SerializedName("iso_3166_1") val country: String = "",
    @SerializedName("release_dates") val releaseDates: List<TmdbReleaseDate> = emptyList(),
)

/**
 * A release, where certification may be empty and type is kept as TMDB's raw number.
 */
data class TmdbReleaseDate(
    @SerializedName("certification") val certification: String = "",
    @SerializedName("type") val type: Int = 0,
)
