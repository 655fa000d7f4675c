/*
 * Trakt's ids block, in which either id may be absent.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * Both ids are nullable, so sync bodies may carry only one of them.
 */
data class TraktIds(
    @SerializedName("imdb") val imdb: String? = null,
    @SerializedName("trakt") val trakt: Long? = null,
)
