package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * The genres a catalog can be filtered by: the options of its `genre` extra, else the catalog's
 * older `genres` list. Unknown manifests and catalogs give none.
 */
fun genreOptions(manifest: AddonManifest?, type: String, catalogId: String): List<String> {
    val catalog = manifest?.catalogs?.firstOrNull { it.type == type && it.id == catalogId } ?: return emptyList()
    return catalog.extra.firstOrNull { it.name == "genre" }?.options.orEmpty().distinct()
}

/**
 * The titles of [items] rated safe for [band]; titles without an IMDb id can't be rated and are
 * left out. The order is kept.
 */
suspend fun kidSafeMoviesFilter(
    items: List<ContentItem>,
    repo: ContentRatingRepository,
    band: KidsBand,
): List<ContentItem> = coroutineScope {
    items.filter { it.id.startsWith("tt") }
        .map { item -> async { item to repo.isKidSafe(item.id, band) } }
        .awaitAll()
        .filter { it.second }
        .map { it.first }
}
