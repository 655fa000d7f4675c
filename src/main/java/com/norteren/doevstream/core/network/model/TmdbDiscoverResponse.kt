/*
 * Gson model of one page of TMDB list results.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

data class TmdbDiscoverResponse(
    @SerializedName("results") val results: List<TmdbDiscoverItem> = emptyList(),
)
