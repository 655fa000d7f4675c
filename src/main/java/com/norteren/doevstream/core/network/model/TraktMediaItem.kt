package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** A Trakt movie or show as embedded in list replies. */
data class TraktMediaItem(
    @SerializedName("title") val title: String = "",
    @SerializedName("year") val year: Int? = null,
    @SerializedName("ids") val ids: TraktIds = TraktIds(),
)

/** A Trakt episode as embedded in history, playback and calendar replies. */
data class TraktEpisode(
    @SerializedName("season") val season: Int = 0,
    @SerializedName("number") val number: Int = 0,
    @SerializedName("title") val title: String? = null,
)
