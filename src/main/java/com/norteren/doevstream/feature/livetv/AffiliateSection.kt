package com.norteren.doevstream.feature.livetv

import com.norteren.doevstream.feature.livetv.catalog.AffiliateCard

/** The partner cards of the Live TV page with the texts around them. */
data class AffiliateSection(
    val title: String,
    /** Label that marks the cards as paid links. */
    val paidLabel: String,
    val disclosure: String,
    /** Hint under a card's QR code. */
    val scanLabel: String,
    /** Label of a card's open button. */
    val openLabel: String,
    val cards: List<AffiliateCard>,
)
