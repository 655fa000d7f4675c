package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** Body of Trakt's sync writes (e.g. `POST /sync/watchlist`). */
data class TraktSyncRequest(
    @SerializedName("movies") val movies: List<TraktSyncMovieItem> = emptyList(),
    @SerializedName("shows") val shows: List<TraktSyncShowItem> = emptyList(),
)

data class TraktSyncMovieItem(
    @SerializedName("ids") val ids: TraktIds,
    /** ISO-8601; history writes only (null = now). */
    @SerializedName("watched_at") val watchedAt: String? = null,
)

/** A show, or with [seasons] some of its episodes (history writes). */
data class TraktSyncShowItem(
    @SerializedName("ids") val ids: TraktIds,
    @SerializedName("seasons") val seasons: List<TraktSyncSeason>? = null,
)

data class TraktSyncSeason(
    @SerializedName("number") val number: Int,
    @SerializedName("episodes") val episodes: List<TraktSyncEpisode>? = null,
)

data class TraktSyncEpisode(
    @SerializedName("number") val number: Int,
    @SerializedName("watched_at") val watchedAt: String? = null,
)
