/*
 * Gson model of TMDB's external ids, of which only the IMDb id is read.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

data class TmdbExternalIds(
    @SerializedName("imdb_id") val imdbId: String? = null,
)
