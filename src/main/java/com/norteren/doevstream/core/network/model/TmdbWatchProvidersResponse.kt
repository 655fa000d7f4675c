/*
 * Gson models of TMDB's watch providers. A map goes from region code to the services offering a
 * title, split by kind of offer. Every level is nullable, so readers must handle a missing map,
 * region or kind.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** `/watch/providers`: per region code ("US"), the services offering the title. */
data class TmdbWatchProvidersResponse(
    @SerializedName("results") val results: Map<String, TmdbWatchProviderRegion>? = null,
)

/**
 * Each kind of offer may be absent for a region.
 */
data class TmdbWatchProviderRegion(
    @SerializedName("flatrate") val flatrate: List<TmdbWatchProviderItem>? = null,
    @SerializedName("ads") val ads: List<TmdbWatchProviderItem>? = null,
    @SerializedName("free") val free: List<TmdbWatchProviderItem>? = null,
)

/**
 * A service, with providerId stable across titles and regions.
 */
data class TmdbWatchProviderItem(
    @SerializedName("provider_id") val providerId: Int,
    @SerializedName("provider_name") val providerName: String = "",
    @SerializedName("logo_path") val logoPath: String? = null,
)
