/*
 * Declares suspend GET calls to absolute add-on URLs, each decoding the response body into its
 * model type; a non-2xx reply is thrown as an HttpException, which fetchStreamsWithRetry catches.
 */
package com.norteren.doevstream.core.network.api

import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.model.CatalogResponse
import com.norteren.doevstream.core.network.model.MetaResponse
import com.norteren.doevstream.core.network.model.StreamResponse
import com.norteren.doevstream.core.network.model.SubtitleResponse
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Retrofit service for Stremio add-ons.
 *
 * Every method takes the **full URL** (`@Url`) rather than a path.
 */
interface StremioAddonService {

    @GET
    suspend fun getManifest(@Url url: String): AddonManifest

    @GET
    suspend fun getCatalog(@Url url: String): CatalogResponse

    @GET
    suspend fun getMeta(@Url url: String): MetaResponse

    /**
     * The only method here that fetchStreamsWithRetry wraps, adding per-attempt timeouts and
     * retries and turning a 404 into an empty list.
     */
    @GET
    suspend fun getStreams(@Url url: String): StreamResponse

    @GET
    suspend fun getSubtitles(@Url url: String): SubtitleResponse
}
