package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/** A page of people: `/person/popular` and `/search/person`. */
data class TmdbPersonPopularResponse(
    @SerializedName("results") val results: List<TmdbPerson> = emptyList(),
)
