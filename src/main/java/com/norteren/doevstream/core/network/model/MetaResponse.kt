package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * Envelope of a meta reply. meta is null when the add-on has none or sent one without an id.
 */
data class MetaResponse(
    @SerializedName("meta") val meta: MetaFull? = null,
)
