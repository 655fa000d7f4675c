/*
 * Wraps a catalog response whose metas array holds MetaPreview items.
 */
package com.norteren.doevstream.core.network.model

import com.google.gson.annotations.SerializedName

data class CatalogResponse(
    @SerializedName("metas") val metas: List<MetaPreview> = emptyList(),
)
