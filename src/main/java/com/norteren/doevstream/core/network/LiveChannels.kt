package com.norteren.doevstream.core.network

/**
 * True for an add-on item that is a live channel rather than a title: type "channel", or type
 * "tv" with an id that is not an IMDb/TMDB title id (some add-ons use "tv" for shows).
 */
fun isLiveChannel(type: String, id: String): Boolean = when (type.lowercase()) {
    "channel" -> true
    "tv" -> !id.startsWith("tt") && !id.startsWith("tmdb:")
    else -> false
}
