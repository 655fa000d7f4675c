package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** Body of Trakt's sync writes (e.g. `POST /sync/watchlist`). */
data class TraktSyncRequest(
    @SerializedName("movies") val movies: List<TraktSyncMovieItem> = emptyList(),
    @SerializedName("shows") val shows: List<TraktSyncShowItem> = emptyList(),
)

data class TraktSyncMovieItem(
    @SerializedName("ids") val ids: TraktIds,
)

data class TraktSyncShowItem(
    @SerializedName("ids") val ids: TraktIds,
)
