package com.norteren.doevstream.feature.livetv.catalog

import kotlinx.serialization.Serializable

/**
 * One affiliate / partner card. `tagline` and `url` default so a minimal
 * entry still decodes.
 */
@Serializable
data class AffiliateCard(
    val id: String,
    val name: String,
    /** Outbound partner URL; cards with a blank url are not shown. */
    val url: String = "",
    val tagline: String = "",
)
