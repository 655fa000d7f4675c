/*
 * Holds one TMDB cast entry, where profile_path and character may be absent and order defaults to
 * zero.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

data class TmdbCastMember(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("profile_path") val profilePath: String? = null,
    @SerializedName("order") val order: Int = 0,
    @SerializedName("character") val character: String? = null
)
