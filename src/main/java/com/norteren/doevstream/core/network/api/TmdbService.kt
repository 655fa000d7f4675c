/*
 * Declares TMDB v3 endpoints as suspend Retrofit calls for IMDb id lookup, movie and show details,
 * discovery lists and people, plus helpers that build image URLs. Detail endpoints take TMDB's
 * numeric ids. A caller therefore resolves an IMDb id with findByExternalId first and passes on
 * the movie or TV id it returns, as ContentRatingRepository and ContentLocalizationRepository do.
 * Retrofit throws from a suspend call on a non-2xx response or a network failure. Those callers
 * wrap the calls in try/catch for that reason and rethrow cancellation.
 */
package com.norteren.doevstream.core.network.api

import com.norteren.doevstream.core.network.model.TmdbCombinedCreditsResponse
import com.norteren.doevstream.core.network.model.TmdbContentRatingsResponse
import com.norteren.doevstream.core.network.model.TmdbCreditsResponse
import com.norteren.doevstream.core.network.model.TmdbDiscoverResponse
import com.norteren.doevstream.core.network.model.TmdbExternalIds
import com.norteren.doevstream.core.network.model.TmdbFindResponse
import com.norteren.doevstream.core.network.model.TmdbMovieDetails
import com.norteren.doevstream.core.network.model.TmdbPersonDetails
import com.norteren.doevstream.core.network.model.TmdbPersonPopularResponse
import com.norteren.doevstream.core.network.model.TmdbReleaseDatesResponse
import com.norteren.doevstream.core.network.model.TmdbTvDetails
import com.norteren.doevstream.core.network.model.TmdbVideosResponse
import com.norteren.doevstream.core.network.model.TmdbWatchProvidersResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for TMDB v3 (base `https://api.themoviedb.org/3/`). The API key is added to
 * every request by the TMDB OkHttp client; a null query value leaves the parameter out.
 */
interface TmdbService {

    /**
     * external_source defaults to imdb_id, so a bare "tt…" id is enough. An episode id must be cut
     * to its show id first, as the callers do with substringBefore(':').
     */
    @GET("find/{external_id}")
    suspend fun findByExternalId(
        @Path("external_id") externalId: String,
        @Query("external_source") externalSource: String = "imdb_id",
    ): TmdbFindResponse

    // ---- movies ----

    @GET("movie/{id}")
    suspend fun getMovieDetails(@Path("id") id: Int, @Query("language") language: String? = null): TmdbMovieDetails

    @GET("movie/{id}/videos")
    suspend fun getMovieVideos(
        @Path("id") id: Int,
        @Query("language") language: String? = null,
        @Query("include_video_language") includeVideoLanguage: String? = null,
    ): TmdbVideosResponse

    /**
     * Shares TmdbDiscoverResponse with the search and discover calls, so one response type covers
     * all these lists.
     */
    @GET("movie/{id}/recommendations")
    suspend fun getMovieRecommendations(@Path("id") id: Int, @Query("language") language: String? = null): TmdbDiscoverResponse

    @GET("movie/{id}/credits")
    suspend fun getMovieCredits(@Path("id") id: Int, @Query("language") language: String? = null): TmdbCreditsResponse

    @GET("movie/{id}/watch/providers")
    suspend fun getMovieWatchProviders(@Path("id") id: Int): TmdbWatchProvidersResponse

    /**
     * Works in the opposite direction from findByExternalId: it goes from a TMDB movie id to the
     * title's outside ids.
     */
    @GET("movie/{id}/external_ids")
    suspend fun getMovieExternalIds(@Path("id") id: Int): TmdbExternalIds

    /**
     * ContentRatingRepository reads only the US entry of this reply. It prefers a release of type
     * 3 with a non-blank certification, and otherwise takes the first non-blank one.
     */
    @GET("movie/{id}/release_dates")
    suspend fun getMovieReleaseDates(@Path("id") id: Int): TmdbReleaseDatesResponse

    /**
     * region has no default value, so every caller must name it. Passing null still leaves it out
     * of the request.
     */
    @GET("movie/now_playing")
    suspend fun getNowPlayingMovies(
        @Query("region") region: String?,
        @Query("page") page: Int = 1,
        @Query("language") language: String? = null,
    ): TmdbDiscoverResponse

    /**
     * Has no page parameter, so only the first page of the weekly list is ever fetched.
     */
    @GET("trending/movie/week")
    suspend fun getTrendingMovies(@Query("language") language: String? = null): TmdbDiscoverResponse

    /**
     * query is required, and Retrofit URL-encodes it as a query value.
     */
    @GET("search/movie")
    suspend fun searchMovie(@Query("query") query: String, @Query("language") language: String? = null): TmdbDiscoverResponse

    // ---- shows ----

    @GET("tv/{id}")
    suspend fun getTvDetails(@Path("id") id: Int, @Query("language") language: String? = null): TmdbTvDetails

    /**
     * Mirrors getMovieVideos for shows.
     */
    @GET("tv/{id}/videos")
    suspend fun getTvVideos(
        @Path("id") id: Int,
        @Query("language") language: String? = null,
        @Query("include_video_language") includeVideoLanguage: String? = null,
    ): TmdbVideosResponse

    @GET("tv/{id}/recommendations")
    suspend fun getTvRecommendations(@Path("id") id: Int, @Query("language") language: String? = null): TmdbDiscoverResponse

    @GET("tv/{id}/credits")
    suspend fun getTvCredits(@Path("id") id: Int, @Query("language") language: String? = null): TmdbCreditsResponse

    @GET("tv/{id}/watch/providers")
    suspend fun getTvWatchProviders(@Path("id") id: Int): TmdbWatchProvidersResponse

    /**
     * The show counterpart of getMovieExternalIds.
     */
    @GET("tv/{id}/external_ids")
    suspend fun getTvExternalIds(@Path("id") id: Int): TmdbExternalIds

    /**
     * ContentRatingRepository takes the rating of the entry whose country is "US". When there is
     * none, it caches an empty rating, which KidsBand never admits.
     */
    @GET("tv/{id}/content_ratings")
    suspend fun getTvContentRatings(@Path("id") id: Int): TmdbContentRatingsResponse

    // ---- discover ----

    /** Movies on a streaming service ([filter] is a `with_watch_providers` value, "|" = or). */
    @GET("discover/movie")
    suspend fun discoverMovies(
        @Query("with_watch_providers") filter: String,
        @Query("watch_region") region: String,
        @Query("sort_by") sortBy: String = "popularity.desc",
        @Query("language") language: String? = null,
        @Query("certification_country") certificationCountry: String? = null,
        @Query("certification.lte") certificationLte: String? = null,
    ): TmdbDiscoverResponse

    /** Shows on a streaming service ([filter] is a `with_watch_providers` value). */
    @GET("discover/tv")
    suspend fun discoverShows(
        @Query("with_watch_providers") filter: String,
        @Query("watch_region") region: String,
        @Query("sort_by") sortBy: String = "popularity.desc",
        @Query("language") language: String? = null,
    ): TmdbDiscoverResponse

    /** Recent theatrical/digital releases, newest first. */
    @GET("discover/movie")
    suspend fun discoverNewMovies(
        @Query("language") language: String? = null,
        @Query("page") page: Int = 1,
        @Query("sort_by") sortBy: String = "primary_release_date.desc",
        @Query("with_release_type") releaseType: String = "4|5",
        @Query("vote_count.gte") minVotes: Int = 10,
    ): TmdbDiscoverResponse

    /** Shows whose first episode aired on or before [today] ("yyyy-MM-dd"), newest first. */
    @GET("discover/tv")
    suspend fun discoverNewSeries(
        @Query("first_air_date.lte") today: String,
        @Query("page") page: Int = 1,
        @Query("language") language: String? = null,
        @Query("sort_by") sortBy: String = "first_air_date.desc",
        @Query("vote_count.gte") minVotes: Int = 10,
    ): TmdbDiscoverResponse

    /** Movies certified at most [certificationLte] in the US, optionally of some genres. */
    @GET("discover/movie")
    suspend fun discoverKidsMovies(
        @Query("certification.lte") certificationLte: String,
        @Query("with_genres") withGenres: String? = null,
        @Query("page") page: Int = 1,
        @Query("language") language: String? = null,
        @Query("certification_country") certificationCountry: String = "US",
        @Query("include_adult") includeAdult: Boolean = false,
        @Query("sort_by") sortBy: String = "popularity.desc",
    ): TmdbDiscoverResponse

    /** Shows of the given genres (TMDB has no TV certification filter; callers check ratings). */
    @GET("discover/tv")
    suspend fun discoverKidsShows(
        @Query("with_genres") withGenres: String,
        @Query("page") page: Int = 1,
        @Query("language") language: String? = null,
        @Query("sort_by") sortBy: String = "popularity.desc",
    ): TmdbDiscoverResponse

    /** Popular movies originally in [language]. */
    @GET("discover/movie")
    suspend fun discoverMoviesByLanguage(
        @Query("with_original_language") language: String,
        @Query("sort_by") sortBy: String = "popularity.desc",
    ): TmdbDiscoverResponse

    // ---- people ----

    @GET("person/{id}")
    suspend fun getPersonDetails(@Path("id") personId: Int, @Query("language") language: String? = null): TmdbPersonDetails

    /**
     * One response holds the person's movie and TV credits together.
     */
    @GET("person/{id}/combined_credits")
    suspend fun getPersonCombinedCredits(
        @Path("id") personId: Int,
        @Query("language") language: String? = null,
    ): TmdbCombinedCreditsResponse

    @GET("person/popular")
    suspend fun getPopularPeople(
        @Query("language") languageParam: String? = null,
        @Query("page") page: Int = 1,
    ): TmdbPersonPopularResponse

    /**
     * Reuses the popular-people response type for search results.
     */
    @GET("search/person")
    suspend fun searchPerson(
        @Query("query") query: String,
        @Query("language") languageParam: String? = null,
    ): TmdbPersonPopularResponse

    companion object {
        /**
         * Ends in '/', which Retrofit needs so that relative paths such as "find/{external_id}"
         * resolve under /3/.
         */
        const val BASE_URL = "https://api.themoviedb.org/3/"
        /**
         * A size segment and the path are appended to this base. For example, posterUrl("abc.jpg")
         * and posterUrl("/abc.jpg") both give this base followed by "w500/abc.jpg".
         */
        private const val IMAGE_BASE = "https://image.tmdb.org/t/p/"

        /** Poster image URL of a TMDB path, or null when there is none. */
        fun posterUrl(path: String?): String? = imageUrl("w500", path)

        /** Backdrop image URL of a TMDB path, or null when there is none. */
        fun backdropUrl(path: String?): String? = imageUrl("w1280", path)

        /** Profile photo URL of a TMDB path, or null when there is none. */
        fun profileUrl(path: String?): String? = imageUrl("w185", path)

        // A full URL (bundled avatars) passes through unchanged.
        private fun imageUrl(size: String, path: String?): String? = when {
            // A blank path gives null just as a null one does, so no URL ever ends in a bare size
            // segment.
            path.isNullOrBlank() -> null
            // A full URL is returned before any prefixing, so the size argument is ignored for it.
            path.startsWith("http://") || path.startsWith("https://") -> path
            else -> IMAGE_BASE + size + (if (path.startsWith("/")) path else "/$path")
        }
    }
}
