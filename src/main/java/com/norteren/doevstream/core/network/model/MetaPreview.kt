package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * One catalog entry (`/catalog/...` → `metas[]`). Entries without an id are dropped by the
 * sanitizer; type and name become "" when absent.
 */
data class MetaPreview(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("name") val name: String,
    @SerializedName("poster") val poster: String? = null,
    @SerializedName("posterShape") val posterShape: String? = null,
    @SerializedName("background") val background: String? = null,
    @SerializedName("logo") val logo: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("releaseInfo") val releaseInfo: String? = null,
    @SerializedName("year") @JsonAdapter(AnyToIntAdapter::class) val year: Int? = null,
    @SerializedName("genres") val genres: List<String>? = null,
    @SerializedName("imdbRating") val imdbRating: String? = null,
    @SerializedName("runtime") val runtime: String? = null,
    @SerializedName("trailer") val trailer: String? = null,
)
