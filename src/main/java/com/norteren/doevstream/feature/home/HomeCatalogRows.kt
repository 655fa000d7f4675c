package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.ui.model.ContentItem
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * The home screen's catalog rows, built from the profile's enabled add-ons: Cinemeta's trending
 * movies and TV shows, popular movies and series and the genre rows, then every catalog of the
 * other add-ons (live TV catalogs left out). Each row is kept in the home row cache, so the next
 * start shows it before the network answers ([cached]).
 */
class HomeCatalogRows(
    private val catalogRepository: CatalogRepository,
    private val seriesRepository: SeriesRepository,
) {
    /** The first enabled Cinemeta add-on's base, else the public instance. */
    fun cinemetaBase(addons: List<AddonEntity>): String =
        addons.firstOrNull { it.manifestUrl.lowercase(Locale.ROOT).contains("cinemeta") }
            ?.manifestUrl?.removeSuffix("/manifest.json")
            ?: DEFAULT_CINEMETA_BASE

    /** The rows the cache holds, in home order; rows never cached are missing. */
    suspend fun cached(addons: List<AddonEntity>): List<HomeContentRow> {
        val base = cinemetaBase(addons)
        val rows = mutableListOf<HomeContentRow>()
        val trending = catalogRepository.getHomeRow(KEY_TRENDING)
        trending?.let { rows += HomeContentRow("Trending Movies", it, type = "movie", catalogId = "top", addonBase = base) }
        catalogRepository.getHomeRow(KEY_TRENDING_TV)?.let {
            rows += HomeContentRow("Trending TV Shows", it, type = "series", catalogId = "top", addonBase = base)
        }
        // Popular Movies reuses the trending movie items under another title.
        trending?.let { rows += HomeContentRow("Popular Movies", it, type = "movie", catalogId = "top", addonBase = base) }
        catalogRepository.getHomeRow(KEY_SERIES)?.let {
            rows += HomeContentRow("Popular Series", it, type = "series", catalogId = "top", addonBase = base)
        }
        GENRES.forEach { genre ->
            catalogRepository.getHomeRow(genreCacheKey(genre))?.let {
                rows += HomeContentRow(genre, it, type = "movie", catalogId = "top", addonBase = base, genreFilter = genre, imdbGenre = genre)
            }
        }
        addonCatalogs(addons).forEach { (addon, catalog) ->
            catalogRepository.getHomeRow(addonRowKey(addon, catalog.id))?.let {
                rows += HomeContentRow(catalog.name, it, type = catalog.type, catalogId = catalog.id,
                    addonBase = addon.manifestUrl.removeSuffix("/manifest.json"))
            }
        }
        return rows
    }

    /** Fetches every row afresh, saves it to the cache and returns the rows that have items. */
    suspend fun fetch(addons: List<AddonEntity>): List<HomeContentRow> = coroutineScope {
        val base = cinemetaBase(addons)
        val trending = async { fetchRow(KEY_TRENDING) { catalogRepository.fetchCatalog(base, "movie", "top", useCache = false).map { it.toContentItem() } } }
        val trendingTv = async { fetchRow(KEY_TRENDING_TV) { catalogRepository.fetchCatalog(base, "series", "top", useCache = false).map { it.toContentItem() } } }
        val series = async { fetchRow(KEY_SERIES) { seriesRepository.getPopularSeries() } }
        val genres = GENRES.map { genre ->
            async { genre to fetchRow(genreCacheKey(genre)) { catalogRepository.fetchGenreCatalog(base, "movie", "top", genre).map { it.toContentItem() } } }
        }
        val addonRows = addonCatalogs(addons).map { (addon, catalog) ->
            val addonBase = addon.manifestUrl.removeSuffix("/manifest.json")
            async {
                val items = fetchRow(addonRowKey(addon, catalog.id)) {
                    catalogRepository.fetchCatalog(addonBase, catalog.type, catalog.id, useCache = false).map { it.toContentItem() }
                }
                HomeContentRow(catalog.name, items, type = catalog.type, catalogId = catalog.id, addonBase = addonBase)
            }
        }
        val trendingItems = trending.await()
        listOf(
            HomeContentRow("Trending Movies", trendingItems, type = "movie", catalogId = "top", addonBase = base),
            HomeContentRow("Trending TV Shows", trendingTv.await(), type = "series", catalogId = "top", addonBase = base),
            HomeContentRow("Popular Movies", trendingItems, type = "movie", catalogId = "top", addonBase = base),
            HomeContentRow("Popular Series", series.await(), type = "series", catalogId = "top", addonBase = base),
        ).plus(genres.awaitAll().map { (genre, items) ->
            HomeContentRow(genre, items, type = "movie", catalogId = "top", addonBase = base, genreFilter = genre, imdbGenre = genre)
        }).plus(addonRows.awaitAll()).filter { it.items.isNotEmpty() }
    }

    private suspend fun fetchRow(key: String, load: suspend () -> List<ContentItem>): List<ContentItem> {
        val items = runCatching { load() }.onFailure { SafeLog.w(TAG, "row $key failed: ${it.message}") }.getOrDefault(emptyList())
        catalogRepository.saveHomeRow(key, items)
        return items
    }

    /** The catalogs of the non-Cinemeta add-ons that serve catalogs, live TV left out. */
    private fun addonCatalogs(addons: List<AddonEntity>) = addons
        .filter { !it.manifestUrl.lowercase(Locale.ROOT).contains("cinemeta") }
        .flatMap { addon ->
            val manifest = catalogRepository.parseManifest(addon.manifestJson) ?: return@flatMap emptyList()
            if (manifest.resources.none { it.equals("catalog", ignoreCase = true) }) return@flatMap emptyList()
            manifest.catalogs.filter { !isLiveCatalog(it.type) }.map { addon to it }
        }

    private fun addonRowKey(addon: AddonEntity, catalogId: String) = "home_addon_${addon.id}_$catalogId"

    companion object {
        private const val TAG = "HomeCatalogRows"
        const val DEFAULT_CINEMETA_BASE = "https://v3-cinemeta.strem.io"
        private const val KEY_TRENDING = "home_trending"
        private const val KEY_TRENDING_TV = "home_trending_tv"
        private const val KEY_SERIES = "home_series"
    }
}

/**
 * The rows a kids profile of [band] may see: each row keeps only the titles rated safe for the
 * band, and rows left empty are dropped.
 */
suspend fun List<HomeContentRow>.kidSafeRows(repo: ContentRatingRepository, band: KidsBand): List<HomeContentRow> =
    map { row -> row.copy(items = kidSafeMoviesFilter(row.items, repo, band)) }.filter { it.items.isNotEmpty() }
