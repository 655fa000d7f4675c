package com.norteren.doevstream.core.network.api

import java.net.URLEncoder

/*
 * URLs of the Stremio add-on protocol: `{base}/{resource}/{type}/{id}[/{extra}].json`, where base
 * is the add-on's manifest URL without "/manifest.json". Ids and extra values are percent-encoded
 * as a path segment, keeping ':' (series ids "tt0944947:1:2") readable.
 */

/** A catalog page; [skip] > 0 asks for the items after the first [skip]. */
fun buildCatalogUrl(base: String, type: String, catalogId: String, skip: Int = 0): String =
    resourceUrl(base, "catalog", type, catalogId, if (skip > 0) "skip=$skip" else null)

/** A catalog page filtered to one genre. */
fun buildGenreCatalogUrl(base: String, type: String, catalogId: String, genre: String, skip: Int = 0): String =
    resourceUrl(
        base, "catalog", type, catalogId,
        "genre=${encodeSegment(genre)}" + if (skip > 0) "&skip=$skip" else "",
    )

/** A catalog's search results for [query]. */
fun buildSearchUrl(base: String, type: String, catalogId: String, query: String): String =
    resourceUrl(base, "catalog", type, catalogId, "search=${encodeSegment(query.trim())}")

fun buildMetaUrl(base: String, type: String, id: String): String =
    resourceUrl(base, "meta", type, id, null)

fun buildStreamUrl(base: String, type: String, id: String): String =
    resourceUrl(base, "stream", type, id, null)

fun buildSubtitleUrl(base: String, type: String, id: String): String =
    resourceUrl(base, "subtitles", type, id, null)

private fun resourceUrl(base: String, resource: String, type: String, id: String, extra: String?): String {
    val root = base.trim().removeSuffix("/manifest.json").trimEnd('/')
    val tail = if (extra != null) "/$extra" else ""
    return "$root/$resource/${encodeSegment(type)}/${encodeSegment(id)}$tail.json"
}

private fun encodeSegment(value: String): String =
    URLEncoder.encode(value, "UTF-8")
        .replace("+", "%20")
        .replace("%3A", ":")
