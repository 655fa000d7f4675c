/*
 * Fetches catalog pages and item metadata from addons, stores them as JSON through DAOs, and falls
 * back to stored data when the network fails. Each fetch builds a string key from its arguments
 * and returns a still-valid cache entry if one exists. Otherwise it calls StremioAddonService and
 * stores the first page. Methods that span several addons parse each addon's manifest JSON, launch
 * one async fetch per matching catalog, then merge the results and de-duplicate them by id. Addon
 * lists follow the current profile, and a separate home-row cache holds mapped ContentItem lists
 * that are repaired on read.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.network.model.MetaPreview
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.model.PosterShape
import com.norteren.doevstream.core.database.dao.AddonDao
import com.norteren.doevstream.core.database.dao.CatalogCacheDao
import com.norteren.doevstream.core.database.dao.HomeRowCacheDao
import com.norteren.doevstream.core.database.dao.MetaCacheDao
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.entity.CatalogCacheEntity
import com.norteren.doevstream.core.database.entity.HomeRowCacheEntity
import com.norteren.doevstream.core.database.entity.MetaCacheEntity
import com.norteren.doevstream.core.database.profile.CurrentProfileProvider
import com.norteren.doevstream.core.database.profile.withoutDisallowedAdult
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.buildCatalogUrl
import com.norteren.doevstream.core.network.api.buildGenreCatalogUrl
import com.norteren.doevstream.core.network.api.buildMetaUrl
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.sanitizedPreviews
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import java.util.concurrent.CancellationException

/**
 * 24 hours in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
 */
const val CATALOG_REFRESH_INTERVAL_MS = 24 * 60 * 60 * 1000L

/** Version of the kids content filter. */
const val KIDS_FILTER_VERSION = 2

private const val REPO_TAG = "CatalogRepository"

/** Strips malformed/unusable items from a catalog page returned by the cache. */
fun List<ContentItem>?.repairedCacheItems(): List<ContentItem> =
    (this ?: emptyList()).mapNotNull { item ->
        if (item == null || item.id.isNullOrBlank() || item.type == null) null
        else item.copy(
            name = item.name ?: "",
            genres = item.genres?.toMutableList() ?: mutableListOf(),
            posterShape = item.posterShape ?: PosterShape.POSTER
        )
    }

/**
 * releaseInfo falls back to the year as text and missing genres become an empty list. Any
 * posterShape other than "landscape" or "square", including null, maps to POSTER.
 */
fun MetaPreview.toContentItem() = ContentItem(
    id = id, type = type, name = name, poster = poster, background = background,
    logo = logo, description = description,
    releaseInfo = releaseInfo ?: year?.toString(),
    genres = genres ?: emptyList(),
    imdbRating = imdbRating, runtime = runtime, trailer = trailer,
    posterShape = when (posterShape) {
        "landscape" -> PosterShape.LANDSCAPE
        "square" -> PosterShape.SQUARE
        else -> PosterShape.POSTER
    }
)

class CatalogRepository(
    val addonDao: AddonDao,
    private val cacheDao: CatalogCacheDao,
    private val homeRowCacheDao: HomeRowCacheDao,
    private val metaCacheDao: MetaCacheDao,
    private val service: StremioAddonService,
    private val gson: Gson,
    private val currentProfile: CurrentProfileProvider
) {
    // The cache is consulted only when useCache is true and skip is 0. Later pages go to the
    // network and are not stored, so paging never overwrites the first-page entry. A failure
    // yields an empty list, which callers cannot tell apart from an empty catalog.
    suspend fun fetchCatalog(
        addonBase: String,
        type: String,
        catalogId: String,
        useCache: Boolean = true,
        skip: Int = 0
    ): List<MetaPreview> {
        val key = "$addonBase:$type:$catalogId"
        if (useCache && skip == 0) {
            cacheDao.getValid(key)?.let { return parseCatalogJson(it.json) }
        }
        return try {
            val url = buildCatalogUrl(addonBase, type, catalogId, skip)
            SafeLog.d("CatalogRepository", "Fetching URL: $url type=$type skip=$skip")
            val result = service.getCatalog(url)
            SafeLog.d("CatalogRepository", "Got ${result.metas.size} items from $url")
            // Unlike the genre path, an empty first page is cached here too.
            if (skip == 0) {
                cacheDao.insert(
                    CatalogCacheEntity(
                        key = key,
                        json = gson.toJson(result.metas)
                    )
                )
            }
            result.metas
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SafeLog.e("CatalogRepository", "fetchCatalog failed for $addonBase/$type/$catalogId skip=$skip: ${e.message}", e)
            emptyList()
        }
    }

    suspend fun fetchGenreCatalog(
        addonBase: String,
        type: String,
        catalogId: String,
        genre: String,
        skip: Int = 0
    ): List<MetaPreview> = fetchGenreCatalogOrNull(addonBase, type, catalogId, genre, skip) ?: emptyList()

    // Returns null on failure so callers can tell a failure from an empty genre page, and
    // fetchGenreCatalog maps that null to an empty list. A valid cached first page is always
    // served, with no way to bypass it.
    suspend fun fetchGenreCatalogOrNull(
        addonBase: String,
        type: String,
        catalogId: String,
        genre: String,
        skip: Int = 0
    ): List<MetaPreview>? {
        val key = "$addonBase:$type:$catalogId:genre=$genre"
        if (skip == 0) {
            cacheDao.getValid(key)?.let { return parseCatalogJson(it.json) }
        }
        return try {
            val url = buildGenreCatalogUrl(addonBase, type, catalogId, genre, skip)
            SafeLog.d("CatalogRepository", "Fetching URL: $url type=$type skip=$skip")
            val result = service.getCatalog(url)
            SafeLog.d("CatalogRepository", "Got ${result.metas.size} items from $url")
            // Only non-empty first pages are cached.
            if (result.metas.isNotEmpty() && skip == 0) {
                cacheDao.insert(
                    CatalogCacheEntity(
                        key = key,
                        json = gson.toJson(result.metas)
                    )
                )
            }
            result.metas
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SafeLog.e("CatalogRepository", "fetchGenreCatalog failed for $addonBase/$type/$catalogId genre=$genre skip=$skip: ${e.message}", e)
            null
        }
    }

    // Fetches every catalog of the given type across all addons concurrently; an addon whose
    // manifest fails to parse adds nothing. The first item seen for each id wins, in addon order
    // and then catalog order, and a failing catalog just adds an empty list.
    suspend fun fetchAllCatalogsForType(addons: List<AddonEntity>, type: String): List<MetaPreview> = coroutineScope {
        val deferred = addons.flatMap { addon ->
            val manifest = parseManifest(addon.manifestJson) ?: return@flatMap emptyList()
            manifest.catalogs.filter { it.type == type }.map { catalog ->
                async {
                    // The base is the manifest URL with a trailing "/manifest.json" removed; a URL
                    // without that suffix is used as it is.
                    fetchCatalog(addon.manifestUrl.removeSuffix("/manifest.json"), type, catalog.id)
                }
            }
        }
        deferred.awaitAll().flatten().distinctBy { it.id }
    }

    // Switches to the enabled-addon query of whichever profile is current, dropping the previous
    // profile's query, and emits an empty list while no profile is set.
    fun getEnabledAddons(): Flow<List<AddonEntity>> =
        currentProfile.flow().flatMapLatest { profileId ->
            if (profileId == null) flowOf(emptyList())
            else addonDao.getEnabledAddons(profileId)
                .map { it.withoutDisallowedAdult() }
                // Skip emissions where no addon changed in id, manifest, enabled state or order
                .distinctUntilChanged { list1, list2 ->
                    list1.size == list2.size &&
                    list1.zip(list2).all { (a, b) ->
                        a.id == b.id && a.manifestUrl == b.manifestUrl &&
                        a.manifestJson == b.manifestJson && a.isEnabled == b.isEnabled &&
                        a.sortOrder == b.sortOrder
                    }
                }
        }

    // Works like fetchAllCatalogsForType, except that a null typeFilter takes every catalog, each
    // fetched with its own type. Items sort by IMDb rating, highest first, with a missing or
    // unparsable rating counting as 0. Ties sort by year, newest first, taken from the first four
    // characters of releaseInfo or else from year. Two 8.1 items with releaseInfo "2019–2021" and
    // year 2023 put 2023 first.
    suspend fun fetchSorted(
        addons: List<AddonEntity>,
        typeFilter: String? = null
    ): List<MetaPreview> = coroutineScope {
        val deferred = addons.flatMap { addon ->
            val manifest = parseManifest(addon.manifestJson) ?: return@flatMap emptyList()
            val base = addon.manifestUrl.removeSuffix("/manifest.json")
            manifest.catalogs
                .filter { cat -> typeFilter == null || cat.type == typeFilter }
                .map { catalog ->
                    async {
                        fetchCatalog(base, catalog.type, catalog.id)
                    }
                }
        }
        val all = deferred.awaitAll().flatten().distinctBy { it.id }
        all.sortedWith(
            compareByDescending<MetaPreview> { it.imdbRating?.toFloatOrNull() ?: 0f }
                .thenByDescending { it.releaseInfo?.take(4)?.toIntOrNull() ?: it.year ?: 0 }
        )
    }

    // Matching is case-insensitive and by substring, so "action" matches "Action & Adventure". The
    // four sci-fi spellings match one another only exactly. Items with null or empty genres are
    // dropped.
    fun filterByGenre(items: List<MetaPreview>, genre: String): List<MetaPreview> {
        val g = genre.lowercase()
        val scifiAliases = setOf("sci-fi", "science fiction", "scifi", "science-fiction")
        return items.filter { item ->
            val genres = item.genres?.takeIf { it.isNotEmpty() } ?: return@filter false
            genres.any { g2 ->
                val lower = g2.lowercase()
                if (g in scifiAliases) lower in scifiAliases
                else lower.contains(g)
            }
        }
    }

// Unparsable JSON gives an empty list, so a valid but unreadable cache entry returns an empty
// catalog rather than triggering a refetch.
@Suppress("NewApi")
    private fun parseCatalogJson(json: String): List<MetaPreview> =
        runCatching {
            val type = object : TypeToken<List<MetaPreview>>() {}.type
            gson.fromJson<List<MetaPreview>>(json, type).sanitizedPreviews()
        }.getOrDefault(emptyList())

    // Looks first for a valid cache entry, then goes to the network, then, if the network returns
    // no meta or fails, uses any stored entry whatever its validity. Results are stored under
    // "<type>:<id>", such as "series:abc". A valid entry that fails to parse returns null without
    // trying the network.
    suspend fun getOrFetchMeta(
        cinemetaBase: String,
        type: String,
        imdbId: String
    ): MetaFull? {
        val key = "$type:$imdbId"
        metaCacheDao.getValid(key)?.let {
            return runCatching { gson.fromJson(it.json, MetaFull::class.java) }.getOrNull()
        }
        return try {
            val meta = service.getMeta(buildMetaUrl(cinemetaBase, type, imdbId)).meta
            if (meta == null) {
                return metaCacheDao.getAnyMeta(key)?.let {
                    runCatching { gson.fromJson(it.json, MetaFull::class.java) }.getOrNull()
                }
            }
            metaCacheDao.insert(
                MetaCacheEntity(
                    key = key,
                    type = type,
                    json = gson.toJson(meta)
                )
            )
            meta
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SafeLog.w("CatalogRepository", "getOrFetchMeta($type) failed for $imdbId: ${e.message}")
            metaCacheDao.getAnyMeta(key)?.let {
                runCatching { gson.fromJson(it.json, MetaFull::class.java) }.getOrNull()
            }
        }
    }

    suspend fun getOrFetchSeriesMeta(cinemetaBase: String, imdbId: String): MetaFull? =
        getOrFetchMeta(cinemetaBase, "series", imdbId)

    // Picks the first enabled addon in the current list whose URL does not contain "cinemeta",
    // that declares the "meta" resource and that has a non-blank id prefix matching id. When no
    // addon qualifies it returns null.
    suspend fun getOrFetchOwnerMeta(type: String, id: String): MetaFull? {
        val owner = getEnabledAddons().first().firstOrNull { addon ->
            if (addon.manifestUrl.lowercase().contains("cinemeta")) return@firstOrNull false
            val manifest = parseManifest(addon.manifestJson) ?: return@firstOrNull false
            if ("meta" !in manifest.resources) return@firstOrNull false
            val prefixes = manifest.idPrefixes ?: return@firstOrNull false
            prefixes.any { prefix -> prefix.isNotBlank() && id.startsWith(prefix) }
        } ?: return null
        return getOrFetchMeta(owner.manifestUrl.removeSuffix("/manifest.json"), type, id)
    }

    fun parseManifest(json: String): AddonManifest? =
        runCatching { gson.fromJson(json, AddonManifest::class.java) }.getOrNull()

    // Reads the home row without any expiry check. Because the result of repairedCacheItems is
    // never null, the check below returns null only for an empty list. A missing, unparsable or
    // empty row comes back as null.
    suspend fun getHomeRow(key: String): List<ContentItem>? {
        val entity = homeRowCacheDao.getRow(key) ?: run {
            SafeLog.d("CatalogRepository", "CACHE READ: $key → NOT FOUND")
            return null
        }
        val type = object : TypeToken<List<ContentItem>>() {}.type
        return runCatching<List<ContentItem>?> {
            val result: List<ContentItem>? = gson.fromJson<List<ContentItem>>(
                entity.itemsJson,
                type
            ).repairedCacheItems()
            if (result?.isEmpty() != false) {
                SafeLog.d("CatalogRepository", "CACHE READ: $key → FOUND but empty after parse")
                null
            } else {
                SafeLog.d("CatalogRepository", "CACHE READ: $key → ${result.size} items ✓")
                result
            }
        }.getOrElse { e ->
            SafeLog.e("CatalogRepository", "CACHE READ: $key → PARSE FAILED: ${e.message}")
            null
        }
    }

    // Empty lists are not stored, so an empty load leaves an existing cached row in place.
    suspend fun saveHomeRow(key: String, items: List<ContentItem>) {
        if (items.isEmpty()) {
            SafeLog.w("CatalogRepository", "CACHE SAVED: $key → SKIPPED (empty list)")
            return
        }
        homeRowCacheDao.saveRow(
            HomeRowCacheEntity(
                key = key,
                itemsJson = gson.toJson(items)
            )
        )
        SafeLog.d("CatalogRepository", "CACHE SAVED: $key with ${items.size} items ✓")
    }

    // Reads the catalog cache through getAny rather than getValid, and an empty parse result
    // becomes null.
    suspend fun getHomeRowCache(key: String): List<MetaPreview>? =
        cacheDao.getAny(key)?.let { parseCatalogJson(it.json).takeIf { l -> l.isNotEmpty() } }

    suspend fun saveHomeRowCache(key: String, items: List<MetaPreview>) {
        if (items.isEmpty()) return
        cacheDao.insert(CatalogCacheEntity(key = key, json = gson.toJson(items)))
    }

    suspend fun getHomeRowSavedAt(key: String): Long? =
        homeRowCacheDao.getRow(key)?.savedAt

    // Only the catalog cache is cleared here; the meta and home-row caches are not touched.
    suspend fun clearExpiredCache() {
        cacheDao.clearExpired()
    }
}
