package com.norteren.doevstream.feature.iptv.data

/** A country with its channel count. */
data class CountryCount(
    val country: String,
    val n: Int,
)
