package com.norteren.doevstream.core.supabase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of `trakt_watched`: the profile's mirror of a Trakt watch. A movie has null season and
 * episode.
 */
@Serializable
data class RemoteTraktWatched(
    @SerialName("user_id") val userId: String,
    @SerialName("profile_id") val profileId: String,
    @SerialName("imdb_id") val imdbId: String,
    @SerialName("content_type") val contentType: String,
    val season: Int? = null,
    val episode: Int? = null,
    @SerialName("last_watched_at") val lastWatchedAt: String? = null,
    val plays: Int = 1,
)

/** The columns of a mirror page read for continue watching. */
@Serializable
data class TraktMirrorRow(
    @SerialName("content_type") val contentType: String,
    @SerialName("imdb_id") val imdbId: String,
    val season: Int? = null,
    val episode: Int? = null,
    @SerialName("last_watched_at") val lastWatchedAt: String? = null,
)

/** A watched episode of some show. */
@Serializable
data class TraktWatchedEpisode(
    @SerialName("imdb_id") val imdbId: String,
    val season: Int? = null,
    val episode: Int? = null,
)

/** A watched episode of a known show. */
@Serializable
data class TraktWatchedEpisodeRef(
    val season: Int,
    val episode: Int,
)

/** A watched episode of a known show, with when it was watched. */
@Serializable
data class TraktWatchedEpisodeTimedRef(
    val season: Int? = null,
    val episode: Int? = null,
    @SerialName("last_watched_at") val lastWatchedAt: String? = null,
)
