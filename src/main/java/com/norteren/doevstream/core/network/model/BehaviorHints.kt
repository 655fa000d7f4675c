/*
 * Holds a manifest's behaviorHints flags, each read from the JSON key of the same name.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * All three flags are declared false by default.
 */
data class BehaviorHints(
    @SerializedName("configurable") val configurable: Boolean = false,
    @SerializedName("configurationRequired") val configurationRequired: Boolean = false,
    @SerializedName("adult") val adult: Boolean = false,
)
