package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** One `/sync/playback` entry: a paused movie or episode, [progress] in percent. */
data class TraktPlaybackItem(
    @SerializedName("type") val type: String = "",
    @SerializedName("progress") val progress: Double = 0.0,
    @SerializedName("paused_at") val pausedAt: String? = null,
    @SerializedName("movie") val movie: TraktMediaItem? = null,
    @SerializedName("show") val show: TraktMediaItem? = null,
    @SerializedName("episode") val episode: TraktEpisode? = null,
)
