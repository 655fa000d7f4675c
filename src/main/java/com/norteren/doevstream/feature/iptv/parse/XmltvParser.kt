package com.norteren.doevstream.feature.iptv.parse

import org.xmlpull.v1.XmlPullParser

/**
 * Streaming XMLTV parser. The document is walked event by event and emits
 * every channel + programme through callbacks, so the file never gets
 * materialized as one tree.
 */
object XmltvParser {

    /**
     * Parses an XMLTV document. [fromMs]/[toMs] bound the kept programmes
     * (programmes ending at or before [fromMs] or starting at/after [toMs] are
     * dropped without allocating them). Channels with an `id` are delivered
     * through [onChannel].
     *
     * Returns the number of programmes kept.
     */
    fun parse(
        p: XmlPullParser,
        fromMs: Long,
        toMs: Long,
        onChannel: (id: String, displayNames: List<String>) -> Unit,
        onProgramme: (XmltvProgramme) -> Unit,
    ): Int {
        var left = 0
        var event = p.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            // readChannel and readProgramme return positioned on their element's END_TAG, so the
            // next() below moves past it.
            if (event == XmlPullParser.START_TAG) {
                when (p.name) {
                    "channel" -> readChannel(p, onChannel)
                    "programme" -> readProgramme(p, fromMs, toMs)?.let {
                        onProgramme(it)
                        left++
                    }
                }
            }
            event = p.next()
        }
        return left
    }

    private fun readChannel(p: XmlPullParser, onChannel: (String, List<String>) -> Unit) {
        // A channel without an id is consumed with all its children and never reported.
        val id = p.getAttributeValue(null, "id") ?: return skip(p)
        val names = mutableListOf<String>()
        val depth = p.depth
        while (true) {
            val event = p.next()
            if (event == XmlPullParser.END_DOCUMENT) break
            // XmlPullParser reports the same depth on an element's END_TAG as on its START_TAG, so
            // this stops exactly at </channel>.
            if (event == XmlPullParser.END_TAG && p.depth == depth) break
            if (event == XmlPullParser.START_TAG && p.name == "display-name") {
                // text() consumes through </display-name>; empty names are dropped.
                text(p)?.let(names::add)
            }
        }
        onChannel(id, names)
    }

    private fun readProgramme(p: XmlPullParser, fromMs: Long, toMs: Long): XmltvProgramme? {
        val channel = p.getAttributeValue(null, "channel")
        val start = XmltvTime.parse(p.getAttributeValue(null, "start"))
        val stop = XmltvTime.parse(p.getAttributeValue(null, "stop"))
        // Retention filter + sanity: drop out-of-window or inverted slots early.
        if (channel == null || start == null || stop == null || stop <= start ||
            stop <= fromMs || start >= toMs
        ) {
            skip(p)
            return null
        }

        var title: String? = null
        var subTitle: String? = null
        var description: String? = null
        var episode: String? = null
        var rating: String? = null
        var icon: String? = null

        val depth = p.depth
        while (true) {
            val event = p.next()
            if (event == XmlPullParser.END_DOCUMENT) break
            if (event == XmlPullParser.END_TAG && p.depth == depth) break
            if (event != XmlPullParser.START_TAG) continue
            when (p.name) {
                "title" -> {
                    // text() runs even when a value already exists, so the element is always
                    // consumed up to its end tag.
                    val s = text(p)
                    if (title == null) title = s
                }
                "sub-title" -> {
                    val s = text(p)
                    if (subTitle == null) subTitle = s
                }
                "desc" -> {
                    val s = text(p)
                    if (description == null) description = s
                }
                "episode-num" -> {
                    val system = p.getAttributeValue(null, "system")
                    val raw = text(p) ?: ""
                    // The first value wins unless an onscreen form follows; xmltv_ns
                    // values are converted and only replace when conversion succeeds.
                    if (episode == null || system == "onscreen") {
                        episode = when (system) {
                            "xmltv_ns" -> XmltvTime.episodeFromNs(raw) ?: episode
                            else -> raw.ifEmpty { null } ?: episode
                        }
                    }
                }
                "rating" -> {
                    // Only the first <value> inside the first rating counts; the loop consumes
                    // through </rating>.
                    val ratingDepth = p.depth
                    while (true) {
                        val e2 = p.next()
                        if (e2 == XmlPullParser.END_DOCUMENT) break
                        if (e2 == XmlPullParser.END_TAG && p.depth == ratingDepth) break
                        if (e2 == XmlPullParser.START_TAG && p.name == "value" && rating == null) {
                            rating = text(p)
                        }
                    }
                }
                "icon" -> if (icon == null) icon = p.getAttributeValue(null, "src")?.takeIf { it.startsWith("http") }
            }
        }

        // A slot with no non-empty title is dropped after its children are consumed, so it is not
        // counted.
        val t = title ?: return null
        return XmltvProgramme(channel, start, stop, t, subTitle, description, episode, rating, icon)
    }

    /** Accumulates the character content of the current element and consumes
     *  through its END_TAG. */
    private fun text(p: XmlPullParser): String? {
        val sb = StringBuilder()
        val depth = p.depth
        while (true) {
            when (p.next()) {
                // Text inside nested child elements is appended too; their END_TAGs are deeper and
                // do not stop the loop.
                XmlPullParser.TEXT -> sb.append(p.text)
                XmlPullParser.END_TAG -> if (p.depth == depth) break
                XmlPullParser.END_DOCUMENT -> break
            }
        }
        val s = sb.toString().trim()
        return s.ifEmpty { null }
    }

    /** Consumes through the matching END_TAG of the current element. */
    private fun skip(p: XmlPullParser) {
        if (p.eventType != XmlPullParser.START_TAG) return
        var depth = 1
        while (depth != 0) {
            when (p.next()) {
                XmlPullParser.END_DOCUMENT -> return
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
            }
        }
    }
}
