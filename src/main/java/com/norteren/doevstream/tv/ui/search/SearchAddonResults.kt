/*
 * Parses each add-on's stored manifest, starts one async request per search-capable catalog, and
 * flattens the awaited results in add-on, then catalog, order. Duplicate ids are kept here.
 */
package com.norteren.doevstream.tv.ui.search

import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.network.api.buildSearchUrl
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.model.MetaPreview
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Fans out a search per search-capable catalog across every installed addon (a failing
 *  catalog yields nothing rather than failing the search). */
internal suspend fun TvSearchViewModel.searchAddonResults(
    addons: List<AddonEntity>,
    query: String,
): List<MetaPreview> = coroutineScope {
    addons.flatMap { entity ->
        val manifest = gson.fromJson(entity.manifestJson, AddonManifest::class.java)
        // A manifest URL ending in /manifest.json loses that suffix to give the base; any other
        // URL is kept as it is.
        val baseUrl = entity.manifestUrl.removeSuffix("/manifest.json")
        // A catalog whose extra list is null is skipped, because a null any() result is not equal
        // to true.
        manifest.catalogs
            .filter { c -> c.extra?.any { "search" == it.name } == true }
            .map { catalog ->
                async {
                    runCatching {
                        service.getCatalog(
                            buildSearchUrl(baseUrl, catalog.type, catalog.id, query)
                        ).metas
                    }.getOrElse { emptyList() }
                }
            }
    }.awaitAll().flatten()
}
