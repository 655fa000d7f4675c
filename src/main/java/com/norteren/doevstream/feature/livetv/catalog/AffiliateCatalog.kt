package com.norteren.doevstream.feature.livetv.catalog

import kotlinx.serialization.Serializable

/** Top-level shape of `assets/live/affiliates.json`. */
@Serializable
data class AffiliateCatalog(
    val cards: List<AffiliateCard> = emptyList(),
)
