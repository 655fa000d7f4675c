/*
 * Describes one entry of a manifest's catalogs array.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

/**
 * Type, id and name are required here, while extra lists ExtraDefinition entries and is declared
 * empty by default.
 */
data class CatalogDefinition(
    @SerializedName("type") val type: String,
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("extra") val extra: List<ExtraDefinition> = emptyList(),
)
