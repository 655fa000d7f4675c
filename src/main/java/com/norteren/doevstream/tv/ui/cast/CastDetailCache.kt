package com.norteren.doevstream.tv.ui.cast

import com.norteren.doevstream.core.network.model.TmdbPersonDetails
import com.norteren.doevstream.core.ui.model.ContentItem

/**
 * In-memory cache of person pages (details and unfiltered credit rows), keyed by TMDB person id
 * and language, so returning to a person shows it at once. Bounded: the least recently used
 * entries go first.
 */
class CastDetailCache {
    class Entry(
        val details: TmdbPersonDetails,
        val movieItems: List<ContentItem>,
        val tvItems: List<ContentItem>,
    )

    private val entries = object : LinkedHashMap<String, Entry>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Entry>?): Boolean = size > MAX_ENTRIES
    }

    private fun key(personId: Int, lang: String) = "$personId|$lang"

    @Synchronized
    fun get(personId: Int, lang: String): Entry? = entries[key(personId, lang)]

    @Synchronized
    fun put(personId: Int, lang: String, entry: Entry) {
        entries[key(personId, lang)] = entry
    }

    private companion object {
        const val MAX_ENTRIES = 30
    }
}
