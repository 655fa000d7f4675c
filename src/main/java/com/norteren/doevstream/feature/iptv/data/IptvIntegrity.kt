package com.norteren.doevstream.feature.iptv.data

/**
 * Pure decisions for the store: dedup writes, extra EPG refs, EPG source
 * cleanup and generation numbers.
 */
object IptvIntegrity {

    /** Cap on the number of extra EPG sources. */
    const val MAX_EXTRA_EPG = 8

    /** First-occurrence-wins dedup by [key]; returns [items] itself when
     *  there is no duplicate. */
    fun <T> uniqueByKey(items: List<T>, key: (T) -> Any?): List<T> {
        // Empty and single-item lists are returned as they are.
        if (items.size < 2) return items
        val seen = HashSet<Any?>(items.size * 2)
        // all() stops at the first duplicate, leaving seen only partly filled.
        val clean = items.all { seen.add(key(it)) }
        if (clean) return items
        // Cleared so the second pass does not reject keys seen during the first.
        seen.clear()
        // Example: keys a, b, a, c keep the first a and give a, b, c.
        return items.filter { seen.add(key(it)) }
    }

    /** Case-insensitive EPG name for a tvg id. */
    fun idName(tvgId: String): String = "#id:${tvgId.lowercase()}"

    /** Ref of a channel id within the extra EPG source at [index],
     *  lowercased. */
    fun extraRef(index: Int, channelId: String): String =
        "x$index:${channelId.lowercase()}"

    /** Trimmed http(s) EPG URLs, duplicates removed, capped at
     *  MAX_EXTRA_EPG. */
    fun cleanEpgUrls(urls: List<String>): List<String> =
        urls.map { it.trim() }
            .filter { it.startsWith("http://") || it.startsWith("https://") }
            .distinct()
            .take(MAX_EXTRA_EPG)

    /** Next generation number, above both [current] and [maxExisting]. */
    fun nextGen(current: Int, maxExisting: Int?): Int =
        maxOf(current, maxExisting ?: current) + 1
}
