/*
 * Gson models of a show's watched progress on Trakt. They are used as the per-show progress reply
 * and are nested in each TraktProgressItem. A show's watched episodes are the episodes in its
 * seasons whose completed flag is true.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** `/shows/{id}/progress/watched`: per season, which episodes are completed. */
data class TraktShowProgressResponse(
    @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    @SerializedName("seasons") val seasons: List<Season>? = null,
) {
    /**
     * Trakt's season number, with an episodes list that may be null and is then treated as empty.
     */
    data class Season(
        @SerializedName("number") val number: Int = 0,
        @SerializedName("episodes") val episodes: List<Episode>? = null,
    )

    /**
     * An episode's state within its season, where completed is false when absent.
     */
    data class Episode(
        @SerializedName("number") val number: Int = 0,
        @SerializedName("completed") val completed: Boolean = false,
        @SerializedName("last_watched_at") val lastWatchedAt: String? = null,
    )
}

/** `/sync/progress/watched` entry: a show with its watched progress. */
data class TraktProgressItem(
    @SerializedName("show") val show: TraktMediaItem = TraktMediaItem(),
    @SerializedName("progress") val progress: TraktShowProgressResponse = TraktShowProgressResponse(),
)
