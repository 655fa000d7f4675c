package com.norteren.doevstream.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.ui.util.AppStrings
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(context: Context) : ViewModel() {
    /**
     * Keeps the application context, because this ViewModel can outlive the Activity that created
     * it.
     */
    private val appContext = context.applicationContext

    private val _cinemetaMissing = MutableStateFlow(false)

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    /** The current UI language — used for row title localization. */
    private val _currentLanguage = MutableStateFlow<String?>(null)
    val currentLanguage: StateFlow<String?> = _currentLanguage

    /** All loaded rows. */
    private val _allRows = MutableStateFlow<List<HomeContentRow>>(emptyList())

    private val retryingRowIds = mutableSetOf<String>()

    private val cacheDir: File = File(context.cacheDir, "home")

    init {
        scope.launch {
            loadAllSections()
        }

        scope.launch {
            _currentLanguage.value = settingsRepository.resolveCurrentLanguage()
        }

        // Rebuild rows whenever the catalog addons change.
        scope.launch {
            // Debounce means a burst of addon changes triggers a single rebuild, once the changes
            // pause for ROW_CATALOG_DEBOUNCE_MS.
            addonRepository.getCatalogAddons()
                .debounce(ROW_CATALOG_DEBOUNCE_MS)
                .collect { catalogAddons ->
                    buildRows(catalogAddons)
                }
        }
    }

    /**
     * Re-runs localization on the already-loaded rows.
     */
    fun reapplyLanguage() {
        // Uses the same de-duplication by id as buildRows.
        launchLocalization(_allRows.value.flatMap { it.items }.distinctBy { it.id }, _currentLanguage.value)
    }

    fun movePreviousSection() {
        val current = _state.value.selectedSectionIndex
        // Keeps the index within 0..GlobalSectionType.Order.lastIndex; a move past either end does
        // nothing.
        if (current <= 0) return
        selectSection(current - 1)
    }

    fun moveNextSection() {
        val current = _state.value.selectedSectionIndex
        val maxIndex = GlobalSectionType.Order.lastIndex
        if (current >= maxIndex) return
        selectSection(current + 1)
    }

    // ─── Row builder ─────────────────────────────────────────────────
    /**
     * Loads all rows in parallel and assembles them in this order:
     *   1. Trending movies
     *   2. Trending TV series
     *   3. Popular Movies — built from the trending movies
     *   4. Series
     *   5. Genre rows
     *   6. Rows from the non-Cinemeta catalog addons
     */
    private suspend fun buildRows(catalogAddons: List<AddonEntity>) {
        // Read before the build starts, to choose between a full loading state on first load and a
        // silent refresh.
        val hasExistingRows = _allRows.value.isNotEmpty()
        SafeLog.d("HomeViewModel", "buildRows() START — ${catalogAddons.size} catalog addons, hasExistingRows=$hasExistingRows")

        // Show the loading state only if nothing has been loaded yet.
        if (!hasExistingRows) {
            _state.update { it.copy(isLoading = true, errorMessage = null) }
        } else {
            _state.update { it.copy(errorMessage = null) }
        }

        try {
            coroutineScope {
                val cinemeta = findCinemeta(catalogAddons)
                val cinemetaUrl = cinemeta?.manifestUrl?.removeSuffix("/manifest.json") ?: "https://v3-cinemeta.strem.io"

                // ── All Cinemeta catalogs fetched in parallel ──────────────────────────────
                val trendingDeferred = async {
                    loadTrendingMovies(cinemetaUrl)
                }
                val trendingTvDeferred = async {
                    loadTrendingTv(cinemetaUrl)
                }
                val seriesDeferred = async {
                    loadSeries(cinemetaUrl)
                }
                val genreDeferred = async {
                    // Genre rows load one after another inside this single async, so their order
                    // follows GenreDefaults.
                    GenreDefaults.map { genre ->
                        loadGenreRow(cinemetaUrl, genre.catalogId, genre.genreId, genre.title)
                    }
                }

                // Cinemeta catalogs are already loaded above, so any addon whose URL contains
                // "cinemeta" (in any case) is skipped to avoid duplicate rows.
                val addonDeferreds = catalogAddons
                    .filter { addon -> !addon.manifestUrl.lowercase().contains("cinemeta") }
                    .map { addon ->
                        async { loadAddonRows(addon) }
                    }

                // ── Merge results in fixed display order ───────────────────────────────────
                val rows = mutableListOf<HomeContentRow>()
                // Every load is started before the first await, so all of them run concurrently.
                // Awaiting in this fixed order keeps the display order independent of which load
                // finishes first.
                val hero = trendingDeferred.await()
                val trending = trendingTvDeferred.await()
                val series = seriesDeferred.await()
                val genres = genreDeferred.await()

                // 1. Hero — trending movies
                if (hero != null) rows.add(hero)
                // 2. Trending TV series
                if (trending != null) rows.add(trending)
                // 3. Popular Movies — reuses the trending movies
                if (hero != null && hero.items.isNotEmpty()) {
                    // Shares the hero's item list, and is only added when the hero has items, so
                    // it never shows as an empty row.
                    rows.add(
                        HomeContentRow(
                            title = "Popular Movies",
                            items = hero.items,
                            type = hero.type,
                            catalogId = hero.catalogId,
                            addonBase = hero.addonBase,
                        )
                    )
                }
                // 4. Series
                if (series != null) rows.add(series)
                // 5. Genre rows
                rows.addAll(genres)

                // 6. Rows from the non-Cinemeta addons; a failing addon is skipped
                val addonRowsResults = addonDeferreds.mapNotNull { deferred ->
                    try { deferred.await() } catch (e: CancellationException) { throw e }
                    catch (e: Exception) { SafeLog.e("HomeViewModel", "buildRows: addon deferred error: ${e.message}"); null }
                }
                addonRowsResults.forEach { rows.addAll(it) }

                SafeLog.d("HomeViewModel", "buildRows: ${rows.size} rows assembled")

                // An empty result never replaces rows already shown; the user keeps the last good
                // content.
                if (rows.isNotEmpty()) {
                    _allRows.value = rows
                    _state.update { it.copy(isLoading = false, errorMessage = null) }
                    // Popular Movies repeats the hero items, so items are de-duplicated by id to
                    // localize each one only once.
                    val allItems = rows.flatMap { it.items }.distinctBy { it.id }
                    // This may still be null if resolveCurrentLanguage() has not finished;
                    // reapplyLanguage() can run localization again later.
                    val syncLang = currentLanguage.value
                    launchLocalization(allItems, syncLang)
                    SafeLog.d("HomeViewModel", "buildRows: COMPLETE — ${rows.size} rows shown")
                } else {
                    // No rows from the network
                    if (_allRows.value.isNotEmpty()) {
                        // Keep the rows already shown
                        SafeLog.d("HomeViewModel", "buildRows: network returned nothing — keeping ${_allRows.value.size} cached rows")
                        _state.update { s -> s.copy(isLoading = false) }
                    } else {
                        SafeLog.w("HomeViewModel", "buildRows: no rows from cache or network — showing error")
                        _state.update { s -> s.copy(isLoading = false, errorMessage = AppStrings.get(appContext, com.norteren.doevstream.core.ui.R.string.home_load_error)) }
                    }
                }
            } // end coroutineScope
        } catch (e: CancellationException) {
            // A new catalog emission cancelled this build; a fresh buildRows() follows.
            SafeLog.d("HomeViewModel", "buildRows: cancelled — new emission triggered fresh build")
            throw e  // Re-throw so structured concurrency propagates cancellation properly.
        } catch (e: Exception) {
            SafeLog.e("HomeViewModel", "buildRows: unexpected error: ${e.message}")
            // With rows already on screen, a failure only clears loading and shows no error.
            _state.update { s ->
                if (_allRows.value.isEmpty()) {
                    s.copy(isLoading = false, errorMessage = AppStrings.get(appContext, com.norteren.doevstream.core.ui.R.string.home_load_failed))
                } else {
                    // Keep the existing content
                    s.copy(isLoading = false)
                }
            }
        }
    }

}
