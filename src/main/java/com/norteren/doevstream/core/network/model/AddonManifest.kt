/*
 * Describes an add-on manifest that Gson reads from JSON, with each property bound to its JSON key
 * by @SerializedName; catalogs nest CatalogDefinition entries and behaviorHints nests
 * BehaviorHints.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Only id, version and name have no default value, and resources is read through
 * ResourceListAdapter rather than Gson's default list handling.
 */
data class AddonManifest(
    @SerializedName("id") val id: String,
    @SerializedName("version") val version: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("logo") val logo: String? = null,
    @SerializedName("background") val background: String? = null,
    @SerializedName("resources") @JsonAdapter(ResourceListAdapter::class) val resources: List<String> = emptyList(),
    @SerializedName("types") val types: List<String> = emptyList(),
    @SerializedName("catalogs") val catalogs: List<CatalogDefinition> = emptyList(),
    @SerializedName("idPrefixes") val idPrefixes: List<String> = emptyList(),
    @SerializedName("behaviorHints") val behaviorHints: BehaviorHints? = null,
)
