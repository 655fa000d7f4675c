package com.norteren.doevstream.feature.iptv.parse

import java.io.BufferedReader

/**
 * Streaming parser for M3U / M3U8 IPTV playlists.
 *
 * The parser works line by line and emits one [M3uEntry] per stream through a
 * callback.
 *
 * Handled metadata:
 *  - `#EXTINF:-1 tvg-id=".." tvg-name=".." tvg-logo=".." tvg-country=".." tvg-language=".." group-title=".."` + display name
 *  - `#EXTGRP:<group>` (fallback group for the following stream)
 * `#EXT-X-…` lines drop a pending `#EXTINF`; every other `#` line is ignored.
 */
object M3uParser {

    /**
     * Keys are letters, digits, '_' or '-' and values must be double-quoted; an escaped quote
     * inside a value ends it early.
     */
    private val attr = Regex("""([A-Za-z0-9_-]+)\s*=\s*"([^"]*)"""")

    /** Value for [key] if present and non-empty, else null. */
    private fun entryValue(map: HashMap<String, String>, key: String): String? =
        map[key]?.takeIf { it.isNotEmpty() }

    /**
     * Builds one [M3uEntry] from an `#EXTINF` line attribute/name part, the
     * stream [url] and an optional standalone-[group] fallback.
     */
    internal fun entry(info: String?, group: String?, url: String): M3uEntry {
        if (info == null) {
            // No EXTINF — derive a name from the URL (last path segment).
            val tail = url.substringAfterLast('/').substringBefore('?')
            return M3uEntry(name = tail.ifBlank { url }, url = url, group = group)
        }
        // Split attributes from the display name: the name follows the first comma
        // that is NOT inside a quoted attribute value (a name may contain commas).
        var commaAt = -1
        var quoted = false
        // A stray, unbalanced quote leaves every later comma "inside" a value, so no name is split
        // off and the whole line is read as attributes.
        for (i in info.indices) {
            val ch = info[i]
            if (ch == '"') quoted = !quoted
            else if (ch == ',' && !quoted) {
                commaAt = i
                break
            }
        }
        val attrPart = if (commaAt >= 0) info.substring(0, commaAt) else info
        val displayName = if (commaAt >= 0) info.substring(commaAt + 1).trim() else ""

        val attrMap = HashMap<String, String>()
        for (m in attr.findAll(attrPart)) {
            attrMap[m.groupValues[1].lowercase()] = m.groupValues[2].trim()
        }

        val tvgName = entryValue(attrMap, "tvg-name")
        val name = displayName.ifEmpty { tvgName ?: url.substringAfterLast('/') }
        // Only accept logo values that start with "http".
        val logo = entryValue(attrMap, "tvg-logo")?.takeIf { it.startsWith("http") }
        return M3uEntry(
            name = name,
            url = url,
            tvgId = entryValue(attrMap, "tvg-id"),
            tvgName = tvgName,
            logo = logo,
            country = entryValue(attrMap, "tvg-country"),
            language = entryValue(attrMap, "tvg-language"),
            // group-title beats a standalone #EXTGRP fallback only when non-empty.
            group = entryValue(attrMap, "group-title") ?: group,
        )
    }

    fun parse(reader: BufferedReader, onEntry: (M3uEntry) -> Unit): Int {
        var pendingExtinf: String? = null
        var pendingGroup: String? = null
        var count = 0

        var line = reader.readLine()
        while (line != null) {
            // String.trim() does not treat U+FEFF as whitespace, so the BOM has to be removed
            // separately.
            val l = line.trim().removePrefix("\uFEFF") // also strip a leading BOM
            when {
                l.isEmpty() -> Unit
                l.startsWith("#EXTINF", ignoreCase = true) -> {
                    pendingExtinf = l
                    // A new #EXTINF clears the group, so an #EXTGRP only applies when it sits
                    // between its #EXTINF and the URL line.
                    pendingGroup = null
                }
                l.startsWith("#EXTGRP:", ignoreCase = true) -> {
                    pendingGroup = l.substringAfter(':').trim().ifEmpty { null }
                }
                l.startsWith("#EXT-X-", ignoreCase = true) -> {
                    // The pending #EXTGRP survives here and can still attach to the next URL.
                    pendingExtinf = null
                }
                l.startsWith("#") -> Unit // other comment / directive
                else -> {
                    // A URL/stream line terminates the pending entry.
                    if (l.contains("://")) {
                        onEntry(entry(pendingExtinf, pendingGroup, l))
                        count++
                    }
                    // Lines without "://" emit nothing but still clear pending state, so a
                    // relative path discards the #EXTINF before it.
                    pendingExtinf = null
                    pendingGroup = null
                }
            }
            line = reader.readLine()
        }
        return count
    }
}
