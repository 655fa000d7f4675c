package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** One `/sync/history` entry; [type] is "movie" or "episode". */
data class TraktHistoryItem(
    @SerializedName("type") val type: String = "",
    @SerializedName("watched_at") val watchedAt: String? = null,
    @SerializedName("movie") val movie: TraktMediaItem? = null,
    @SerializedName("show") val show: TraktMediaItem? = null,
    @SerializedName("episode") val episode: TraktEpisode? = null,
)
