package com.norteren.doevstream.feature.iptv.parse

/** A single entry parsed from an M3U/M3U8 playlist (channel or VOD). */
data class M3uEntry(
    val name: String,
    val url: String,
    val tvgId: String? = null,
    val tvgName: String? = null,
    val logo: String? = null,
    val country: String? = null,   // tvg-country attribute, if present
    val language: String? = null,  // tvg-language attribute, if present
    val group: String? = null,     // group-title
)
