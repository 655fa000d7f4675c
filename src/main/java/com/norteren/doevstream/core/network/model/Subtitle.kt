/*
 * Holds one subtitle track with its id, file url and language, read from JSON keys of the same
 * names.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

data class Subtitle(
    @SerializedName("id") val id: String,
    @SerializedName("url") val url: String,
    @SerializedName("lang") val lang: String
)
