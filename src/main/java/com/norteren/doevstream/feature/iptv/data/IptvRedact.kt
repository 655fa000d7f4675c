package com.norteren.doevstream.feature.iptv.data

/** Masks credentials in IPTV URLs: user info, credential query parameters and path segments. */
object IptvRedact {

    fun url(url: String): String {
        val userInfo = url.replace(Regex("://[^/@]+@"), "://***@")
        val queryRedacted = query.replace(userInfo) { "${it.groupValues[1]}=***" }
        return pathCreds.replace(queryRedacted) { "${it.groupValues[1]}/***/***/${it.groupValues[2]}" }
    }

    /**
     * Case-insensitive; masks each value up to the next & or #.
     */
    private val query = Regex("(?i)(username|password|user|pass|token|key)=[^&#]*")
    private val pathCreds = Regex("(?<!/)((?:/(?:live|movie|series|get\\.php|player_api\\.php|xmltv\\.php))?)/[^/?#]+/[^/?#]+/(\\d+)")
}
