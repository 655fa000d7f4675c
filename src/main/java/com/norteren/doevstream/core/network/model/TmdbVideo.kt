package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * One entry of TMDB's `/videos`. [language] is the ISO 639-1 code TMDB gives in `iso_639_1`.
 */
data class TmdbVideo(
    @SerializedName("id") val id: String,
    @SerializedName("key") val key: String,
    @SerializedName("name") val name: String = "",
    @SerializedName("site") val site: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("official") val official: Boolean = false,
    @SerializedName("iso_639_1") val iso639_1: String? = null,
) {
    val language: String? get() = iso639_1
}

data class TmdbVideosResponse(
    @SerializedName("results") val results: List<TmdbVideo> = emptyList(),
)
