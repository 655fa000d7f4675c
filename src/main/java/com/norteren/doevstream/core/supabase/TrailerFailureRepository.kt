/*
 * Sends one row per failed trailer playback to the trailer_failures table. log packs its arguments
 * into the private serializable row, inserts it through the Supabase client and turns any error
 * into a logged failed Result. Callers therefore need no try/catch, and the table name lives in
 * one field.
 */
package com.norteren.doevstream.core.supabase

import com.norteren.doevstream.core.network.SafeLog
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The property order must match the positional arguments in log. Reordering fields here would
 * silently move values into the wrong columns.
 */
@Serializable
private data class TrailerFailureRow(
    val platform: String,
    @SerialName("profile_id") val profileId: String?,
    @SerialName("youtube_id") val youtubeId: String?,
    @SerialName("tmdb_id") val tmdbId: String?,
    @SerialName("yt_url") val ytUrl: String?,
    @SerialName("failure_code") val failureCode: String,
    @SerialName("error_message") val errorMessage: String?,
    val country: String?,
    @SerialName("app_version") val appVersion: String?,
    val device: String?,
)

/**
 * Reports trailers that could not be played to `trailer_failures`. Best-effort: a failed report
 * is logged and returned, never thrown.
 */
class TrailerFailureRepository(
    private val supabase: SupabaseClient,
) {
    private val table = "trailer_failures"

    suspend fun log(
        platform: String,
        profileId: String?,
        youtubeId: String?,
        tmdbId: String?,
        ytUrl: String?,
        failureCode: String,
        errorMessage: String?,
        country: String?,
        appVersion: String?,
        device: String?,
    ): Result<Unit> = runCatching {
        // A single row is inserted. Any error from the client or from serialization is caught by
        // runCatching, logged in onFailure, and returned as a failed Result.
        supabase.from(table).insert(
            TrailerFailureRow(
                platform, profileId, youtubeId, tmdbId, ytUrl, failureCode,
                // Long messages are cut so one report stays small.
                errorMessage?.take(500), country, appVersion, device,
            ),
        )
        // Makes the block's value Unit, so the result is Result<Unit> whatever insert returns.
        Unit
    }.onFailure { SafeLog.w("TrailerFailure", "report not sent: ${it.message}") }
}
