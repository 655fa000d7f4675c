package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** A person in TMDB's popular/search lists; [profilePath] may also hold a full avatar URL. */
data class TmdbPerson(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String = "",
    @SerializedName("profile_path") val profilePath: String? = null,
)
