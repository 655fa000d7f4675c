/*
 * Declares the Trakt endpoints the app calls as suspend Retrofit methods, each with a path
 * relative to BASE_URL. NetworkModule.provideTraktService hands that base to Retrofit, together
 * with a client that adds the API-version, client-id and auth headers. Reads and sync writes
 * return the decoded body or Unit, so a non-2xx reply reaches the caller as Retrofit's
 * HttpException. The OAuth token calls return Response instead, so the caller can branch on the
 * status code. Sign-in starts with getDeviceCode and then repeats pollDeviceToken until it answers
 * 200.
 */
package com.norteren.doevstream.core.network.api

import com.norteren.doevstream.core.network.model.TraktCalendarMovie
import com.norteren.doevstream.core.network.model.TraktDeviceCode
import com.norteren.doevstream.core.network.model.TraktDeviceCodeRequest
import com.norteren.doevstream.core.network.model.TraktDeviceTokenRequest
import com.norteren.doevstream.core.network.model.TraktRefreshTokenRequest
import com.norteren.doevstream.core.network.model.TraktRevokeRequest
import com.norteren.doevstream.core.network.model.TraktToken
import com.norteren.doevstream.core.network.model.TraktUserSettings
import com.norteren.doevstream.core.network.model.TraktCalendarShow
import com.norteren.doevstream.core.network.model.TraktHiddenItem
import com.norteren.doevstream.core.network.model.TraktHistoryItem
import com.norteren.doevstream.core.network.model.TraktPlaybackItem
import com.norteren.doevstream.core.network.model.TraktProgressItem
import com.norteren.doevstream.core.network.model.TraktShowProgressResponse
import com.norteren.doevstream.core.network.model.TraktSyncRequest
import com.norteren.doevstream.core.network.model.TraktWatchedMovie
import com.norteren.doevstream.core.network.model.TraktWatchedShow
import com.norteren.doevstream.core.network.model.TraktWatchlistItem
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for the Trakt API (base `https://api.trakt.tv/`). The client adds the API
 * version and client-id headers, and [com.norteren.doevstream.core.network.interceptor.TraktAuthInterceptor]
 * the user's bearer token. Page numbers start at 1.
 */
interface TraktService {

    /**
     * Reads one page, sending page and limit as query parameters; the limit is 100 items per page
     * unless the caller passes another value.
     */
    @GET("sync/progress/watched")
    suspend fun getSyncProgressWatched(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 100,
    ): List<TraktProgressItem>

    /** Watched progress of one show, [id] being its IMDb or Trakt id. */
    @GET("shows/{id}/progress/watched")
    suspend fun getShowProgressWatched(
        @Path("id") id: String,
        @Query("hidden") hidden: Boolean = false,
        @Query("specials") specials: Boolean = false,
    ): TraktShowProgressResponse

    /** The user's movies releasing from [startDate] ("yyyy-MM-dd") over [days] days. */
    @GET("calendars/my/movies/{start_date}/{days}")
    suspend fun getCalendarMovies(
        @Path("start_date") startDate: String,
        @Path("days") days: Int,
    ): List<TraktCalendarMovie>

    /** The user's show episodes airing from [startDate] ("yyyy-MM-dd") over [days] days. */
    @GET("calendars/my/shows/{start_date}/{days}")
    suspend fun getCalendarShows(
        @Path("start_date") startDate: String,
        @Path("days") days: Int,
    ): List<TraktCalendarShow>

    /**
     * Pages the same way but with 50 items by default, so page 2 at the default limit asks for
     * entries 51 to 100.
     */
    @GET("sync/history")
    suspend fun getHistory(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 50,
    ): List<TraktHistoryItem>

    /**
     * Sends no page or limit parameters, so the whole list arrives in one reply.
     */
    @GET("sync/playback")
    suspend fun getPlayback(): List<TraktPlaybackItem>

    /**
     * Pages like the progress call, 100 per page by default; the movie variant below takes the
     * same parameters.
     */
    @GET("sync/watched/shows")
    suspend fun getWatchedShows(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 100,
    ): List<TraktWatchedShow>

    @GET("sync/watched/movies")
    suspend fun getWatchedMovies(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 100,
    ): List<TraktWatchedMovie>

    /**
     * Unpaged: one call returns the whole list.
     */
    @GET("sync/watchlist")
    suspend fun getWatchlist(): List<TraktWatchlistItem>

    /**
     * The Gson converter serializes the request to JSON. With Unit as the result the reply body is
     * discarded, and only a failed status surfaces, as an exception.
     */
    @POST("sync/watchlist")
    suspend fun addToWatchlist(@Body request: TraktSyncRequest)

    /**
     * Makes one request for up to 1000 entries of the given type, which defaults to "show". No
     * page parameter is sent.
     */
    @GET("users/hidden/dropped")
    suspend fun getHiddenDropped(
        @Query("type") type: String = "show",
        @Query("limit") limit: Int = 1000,
    ): List<TraktHiddenItem>

    /**
     * Takes the same body type as addToWatchlist; the two calls differ only in their path.
     */
    @POST("sync/watchlist/remove")
    suspend fun removeFromWatchlist(@Body request: TraktSyncRequest)

    /**
     * History writes mirror the watchlist pair: one TraktSyncRequest in, Unit out, and an
     * exception on a failed status.
     */
    @POST("sync/history")
    suspend fun addToHistory(@Body request: TraktSyncRequest)

    @POST("sync/history/remove")
    suspend fun removeFromHistory(@Body request: TraktSyncRequest)

    @GET("users/settings")
    suspend fun getUserSettings(): TraktUserSettings

    /** Starts a device-code sign-in. */
    @POST("oauth/device/code")
    suspend fun getDeviceCode(@Body request: TraktDeviceCodeRequest): TraktDeviceCode

    /** 200 with tokens once approved; 400 while pending, 429 slow down, 404/409/410/418 give up. */
    @POST("oauth/device/token")
    suspend fun pollDeviceToken(@Body request: TraktDeviceTokenRequest): Response<TraktToken>

    /**
     * Returns Response rather than the body, so a rejected refresh shows up as a status code the
     * caller can test instead of a thrown exception.
     */
    @POST("oauth/token")
    suspend fun refreshToken(@Body request: TraktRefreshTokenRequest): Response<TraktToken>

    /**
     * Only the status matters here; isSuccessful on the result tells whether the revoke was
     * accepted.
     */
    @POST("oauth/revoke")
    suspend fun revokeToken(@Body request: TraktRevokeRequest): Response<Unit>

    companion object {
        // Retrofit requires a base URL that ends in a slash, and the relative paths above resolve
        // against it.
        const val BASE_URL = "https://api.trakt.tv/"
    }
}
