package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** `/users/hidden/dropped` entry: a show the user dropped. */
data class TraktHiddenItem(
    @SerializedName("type") val type: String? = null,
    @SerializedName("show") val show: TraktMediaItem? = null,
)
