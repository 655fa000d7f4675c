package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * A trailer reference of a meta: `trailers[]` carry a YouTube id in source, `trailerStreams[]` in
 * ytId.
 */
data class TrailerItem(
    @SerializedName("source") val source: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("ytId") val ytId: String? = null,
)
