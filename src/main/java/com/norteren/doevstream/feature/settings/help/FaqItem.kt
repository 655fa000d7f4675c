package com.norteren.doevstream.feature.settings.help

/** One FAQ entry. Mirrors a single element of the asset JSON `items` array. */
data class FaqItem(
    val id: String,
    val order: Int,
    val question: String,
    val answer: String,
)
