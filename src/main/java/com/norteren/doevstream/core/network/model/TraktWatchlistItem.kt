/*
 * Gson reads one watchlist entry into this class: the type string, the media in the nullable movie
 * or show field, and listed_at as raw text.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

data class TraktWatchlistItem(
    @SerializedName("type") val type: String,
    @SerializedName("movie") val movie: TraktMediaItem? = null,
    @SerializedName("show") val show: TraktMediaItem? = null,
    @SerializedName("listed_at") val listedAt: String? = null,
)
