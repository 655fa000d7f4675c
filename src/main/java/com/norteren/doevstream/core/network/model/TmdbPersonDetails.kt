package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** `/person/{id}`. Dates are "yyyy-MM-dd". */
data class TmdbPersonDetails(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String = "",
    @SerializedName("biography") val biography: String? = null,
    @SerializedName("birthday") val birthday: String? = null,
    @SerializedName("deathday") val deathday: String? = null,
    @SerializedName("place_of_birth") val placeOfBirth: String? = null,
    @SerializedName("profile_path") val profilePath: String? = null,
    @SerializedName("known_for_department") val knownForDepartment: String? = null,
    @SerializedName("also_known_as") val alsoKnownAs: List<String> = emptyList(),
)
