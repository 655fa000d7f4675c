/*
 * Gson model for one extra parameter: its name, whether it is required, and its allowed option
 * strings.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

data class ExtraDefinition(
    @SerializedName("name")       val name: String,
    @SerializedName("isRequired") val isRequired: Boolean = false,
    @SerializedName("options")    val options: List<String> = emptyList()
)
