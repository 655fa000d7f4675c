/*
 * Gson model of a title's cast list from TMDB.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

data class TmdbCreditsResponse(
    @SerializedName("cast") val cast: List<TmdbCastMember> = emptyList(),
)
