/*
 * Gson models of TMDB's movie and show detail replies. Both carry an id, a localized name (title
 * for movies, name for shows), an optional overview and a list of genres.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** `/movie/{id}` in the requested language. */
data class TmdbMovieDetails(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String = "",
    @SerializedName("overview") val overview: String? = null,
    @SerializedName("genres") val genres: List<TmdbGenre> = emptyList(),
)

/** `/tv/{id}` in the requested language. */
data class TmdbTvDetails(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String = "",
    @SerializedName("overview") val overview: String? = null,
    @SerializedName("genres") val genres: List<TmdbGenre> = emptyList(),
)

/**
 * One genre, shared by both detail replies.
 */
data class TmdbGenre(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String = "",
)
