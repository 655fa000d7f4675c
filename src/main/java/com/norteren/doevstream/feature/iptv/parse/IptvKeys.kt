package com.norteren.doevstream.feature.iptv.parse

import java.security.MessageDigest

/**
 * Deterministic identifiers that survive reimports/reordering.
 * channelKey  = iptv:{playlistHash}:{tvg-id or hash(normalisedName)}
 * epgName     = normalised channel name used to match against EPG display-names.
 */
object IptvKeys {

    /**
     * Trimming makes " url " and "url" hash alike. 12 hex chars keep 48 bits.
     */
    fun playlistHash(source: String): String =
        sha256("doevstream-iptv:${source.trim()}").take(12)

    fun channelKey(playlistHash: String, tvgId: String?, name: String): String {
        // Any tvg-id that is not blank and not a URL wins. "a b" becomes "a_b", capped at 80
        // chars.
        val stable = tvgId?.trim()
            ?.takeIf { it.isNotEmpty() && !it.contains("://") }
            ?.replace(Regex("[^A-Za-z0-9._@-]"), "_")
            ?.take(80)
            ?: ("n" + sha256(name.trim().lowercase()).take(12))
        return "iptv:$playlistHash:$stable"
    }

    /** Lowercase, strip packaging words/parentheticals, keep only a-z, 0-9 and '+'. */
    fun epgName(name: String): String {
        // Folding first keeps "ü" as "u" instead of losing it to the final filter.
        var s = CountryDetector.run { name.fold() }.lowercase()
        s = s.replace(
            Regex("\\b(hd|fhd|uhd|sd|4k|hevc|h265|backup)\\b|\\(.*?\\)|\\[.*?]"),
            " ",
        )
        // "Das Erste HD" becomes "daserste".
        return s.replace(Regex("[^a-z0-9+]"), "")
    }

    fun sha256(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
