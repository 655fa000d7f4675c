package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class HomeViewModel(
    private val catalogRepository: CatalogRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())

    // Current content language from the settings.
    // WhileSubscribed: only active while it is observed.
    val currentLanguage: StateFlow<String> = settingsRepository.settings
        .map { it.tmdbLanguage }
        .stateIn(scope = viewModelScope, started = SharingStarted.WhileSubscribed(5_000L), initialValue = "en")

    private val _allRows = MutableStateFlow<List<HomeContentRow>>(emptyList())
    private val _cachedTrendingRow = MutableStateFlow<HomeContentRow?>(null)
    private val _cachedTrendingTvRow = MutableStateFlow<HomeContentRow?>(null)
    private val _cachedSeriesRow = MutableStateFlow<HomeContentRow?>(null)
    private val _cachedGenreRows = MutableStateFlow<List<HomeContentRow>?>(null)
    
    private val _upcomingMovies = MutableStateFlow<List<ContentItem>?>(null)
    private val _upcomingShows = MutableStateFlow<List<ContentItem>?>(null)
    private val _allTraktHistory = MutableStateFlow<List<ContentItem>?>(null)

    /**
     * Loads Home rows from the local cache and emits them right away for a fast first render,
     * then starts localization of the loaded items in the current language.
     */
    private suspend fun loadCachedRowsImmediately() {
        SafeLog.d("HomeViewModel", "loadCachedRowsImmediately: START — reading home_rows_cache table")
        val immediateRows = mutableListOf<HomeContentRow>()
        // The base is the first enabled addon URL containing "cinemeta", minus "/manifest.json";
        // if none matches or the lookup throws, the built-in default is used.
        val cinemetaBase = runCatching {
            catalogRepository.getEnabledAddons().first()
                .firstOrNull { it.manifestUrl.lowercase().contains("cinemeta") }
                ?.manifestUrl?.removeSuffix("/manifest.json")
        }.getOrNull()
            ?: "https://v3-cinemeta.strem.io"

        catalogRepository.getHomeRow("home_trending")?.let { rawRow ->
            val row = HomeContentRow("Trending Movies", rawRow, type = "movie", catalogId = "top", addonBase = cinemetaBase)
            immediateRows.add(row)
            _cachedTrendingRow.value = row
        }

        catalogRepository.getHomeRow("home_trending_tv")?.let { rawRow ->
            val row = HomeContentRow("Trending TV Shows", rawRow, type = "series", catalogId = "top", addonBase = cinemetaBase)
            immediateRows.add(row)
            _cachedTrendingTvRow.value = row
        }

        // Popular Movies reuses the cached trending movie items under another title, so it appears
        // only when home_trending was found.
        _cachedTrendingRow.value?.let { topMovies ->
            immediateRows.add(HomeContentRow("Popular Movies", topMovies.items, type = topMovies.type, catalogId = topMovies.catalogId, addonBase = topMovies.addonBase))
        }

        catalogRepository.getHomeRow("home_series")?.let { rawRow ->
            val row = HomeContentRow("Popular Series", rawRow, type = "series", catalogId = "top", addonBase = cinemetaBase)
            immediateRows.add(row)
            _cachedSeriesRow.value = row
        }

        val imdbRows = mutableListOf<HomeContentRow>()
        GENRES.forEach { genre ->
            catalogRepository.getHomeRow(genreCacheKey(genre))?.let { rawRow ->
                val row = HomeContentRow(genre, rawRow, type = "movie", catalogId = "top", addonBase = cinemetaBase, imdbGenre = genre)
                immediateRows.add(row)
                imdbRows.add(row)
            }
        }
        // The genre cache is replaced only when at least one genre row was cached, so an empty
        // scan keeps the earlier value.
        if (imdbRows.isNotEmpty()) _cachedGenreRows.value = imdbRows

        // Addon catalog rows; failures are logged and skipped
        try {
            // Only addons that declare a "catalog" resource are scanned, and Cinemeta is left out
            // because its rows are built above.
            catalogRepository.getEnabledAddons().first()
                .filter { entity ->
                    val manifest = catalogRepository.parseManifest(entity.manifestJson)
                    manifest?.resources?.any { it.equals("catalog", ignoreCase = true) } == true &&
                    !entity.manifestUrl.lowercase().contains("cinemeta")
                }
                .forEach { addonEntity ->
                    val manifest = catalogRepository.parseManifest(addonEntity.manifestJson) ?: return@forEach
                    val base = addonEntity.manifestUrl.removeSuffix("/manifest.json")
                    manifest.catalogs.forEach { catalog ->
                        if (isLiveCatalog(catalog.type)) return@forEach
                        // For example, addon id 7 with catalog "top" reads the cache key
                        // "home_addon_7_top".
                        val addonRowId = "home_addon_${addonEntity.id}_${catalog.id}"
                        val addonRow = catalogRepository.getHomeRow(addonRowId)
                        if (addonRow != null) {
                            immediateRows.add(HomeContentRow(
                                catalog.name, addonRow,
                                type = catalog.type, catalogId = catalog.id, addonBase = base
                            ))
                        }
                    }
                }
        } catch (e: Throwable) {
            SafeLog.e("HomeViewModel", "loadCachedRowsImmediately: addon scan failed: ${e.message}")
        }

        // Trakt upcoming and history lists from the cache
        catalogRepository.getHomeRow("trakt_upcoming_movies")?.let { _upcomingMovies.value = it }
        catalogRepository.getHomeRow("trakt_upcoming_shows")?.let { _upcomingShows.value = it }
        catalogRepository.getHomeRow("trakt_history")?.let { _allTraktHistory.value = it }

        // Emit immediately if we have data
        if (immediateRows.isNotEmpty()) {
            // Row order is trending movies, trending TV, popular movies, series, genres, then
            // addon catalogs.
            _allRows.value = immediateRows
            _state.update { it.copy(isLoading = false, error = null) }
            // Items shared by several rows are localized once, since they are deduplicated by id.
            // The language may still be the initial "en" if nothing has collected currentLanguage
            // yet.
            launchLocalization(
                immediateRows.flatMap { it.items }.distinctBy { it.id },
                currentLanguage.value
            )
            SafeLog.d("HomeViewModel", "loadCachedRowsImmediately: ✓ ${immediateRows.size} rows applied to state")
        } else {
            // isLoading is left unchanged here, so the loading state stays until the network load
            // finishes.
            SafeLog.d("HomeViewModel", "loadCachedRowsImmediately: no cached rows → first launch, showing shimmer")
        }
    }

}
