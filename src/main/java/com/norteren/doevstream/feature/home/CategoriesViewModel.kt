/*
 * Drives a category browsing screen: it finds the enabled addons whose manifest offers catalogs,
 * builds the type carousel, the catalog pills and the genre pills from them, and loads the items
 * for the current selection. The init block runs scanAddonsAndInit, which picks the first type,
 * catalog and genre and then calls fetchContent. The select handlers rewrite the selection and
 * launch a new fetchContent each time. Every fetch is applied through applyItems, which drops
 * results whose type, catalog or genre no longer match the state. catalogAddons is written once by
 * the scan and read by every option builder, and emptyGenres only grows, so genre combos found
 * empty stay hidden for the life of the ViewModel.
 */
package com.norteren.doevstream.feature.home

import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

// ---------------------------------------------------------------------------
// ViewModel
// ---------------------------------------------------------------------------

class CategoriesViewModel(
    private val catalogRepository: CatalogRepository,
    private val appPreferences: AppPreferences,
    private val watchProfileRepository: WatchProfileRepository,
    val contentRatingRepository: ContentRatingRepository
) : ViewModel() {

    /**
     * Every write goes through update, so fetch coroutines that finish at the same time each
     * compare against the latest state instead of overwriting each other.
     */
    private val _uiState = MutableStateFlow(CategoriesUiState())
    val uiState: StateFlow<CategoriesUiState> = _uiState

    // Enabled addons that provide catalogs — populated by scanAddonsAndInit.
    private var catalogAddons: List<AddonEntity> = emptyList()

    // Combine the active profile id with the profile list so the kids band
    // follows profile switches.
    private val activeProfile: Flow<RemoteWatchProfile> = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll()
    ) { activeId, profiles -> profiles.find { it.id == activeId } }.filterNotNull()

    /**
     * Suspends until activeProfile emits a profile whose id matches the stored active id. A kids
     * profile maps its age to a band, and any other profile returns null, meaning no filtering.
     */
    private suspend fun activeKidsBand(): KidsBand? {
        val profile = activeProfile.first()
        return if (profile.isKids) KidsBand.fromAge(profile.kidsAge) else null
    }

    /**
     * Kids profile: keep only IMDb ids that the rating repository marks as safe
     * for the active band. Items without an IMDb id can't be rated, so they are
     * dropped too.
     */
    private suspend fun List<ContentItem>.filterForKidsIfNeeded(): List<ContentItem> {
        // For a profile that is not a kids profile the list is returned as is. Otherwise each
        // remaining id is rated in its own async call, and the results come back in the original
        // order because awaitAll keeps list order. Because the calls run inside coroutineScope,
        // one failing rating cancels the others and the exception reaches the caller's catch in
        // fetchContent.
        val band = activeKidsBand() ?: return this
        return coroutineScope {
            filter { it.id.startsWith("tt") }
                .map { item -> async { item to contentRatingRepository.isKidSafe(item.id, band) } }
                .awaitAll()
                .filter { it.second }
                .map { it.first }
        }
    }

    // Genre combos that came back empty (key from [emptyGenreKey]);
    // hidden from the genre pills.
    private val emptyGenres = HashSet<String>()

    /**
     * Created on first use and used only by the series branch of fetchContent, always on the IO
     * dispatcher.
     */
    private val seriesClient: OkHttpClient by lazy { OkHttpClient() }

    init {
        // Runs in viewModelScope, so the scan and its first fetch are cancelled if the ViewModel
        // is cleared.
        viewModelScope.launch {
            scanAddonsAndInit()
        }
    }

    // ------------------------------------------------------------------
    // Initialise: scan addons and populate the type carousel
    // ------------------------------------------------------------------

    private suspend fun scanAddonsAndInit() {
        // Any failure in the scan ends the loading state, leaving types and selections unchanged.
        try {
            // Takes one snapshot of the enabled addons; later changes to that flow are not
            // observed here. Addons whose manifest fails to parse, or whose resources lack
            // "catalog" in any letter case, are left out.
            catalogAddons = catalogRepository.getEnabledAddons().first().filter { entity ->
                val manifest = catalogRepository.parseManifest(entity.manifestJson) ?: return@filter false
                val resources = manifest.resources
                resources != null && resources.isNotEmpty() &&
                    resources.any { it.equals("catalog", ignoreCase = true) }
            }

            // Kids profiles never see the Live TV type.
            val isKids = activeKidsBand() != null

            // Each addon adds the types it declares, and distinctBy keeps the first occurrence, so
            // order of first appearance sets the carousel order. For example, addon A with only
            // series followed by addon B with movie and series gives [TV Shows, Movies]. Manifest
            // types "channel" and "tv" both become the single "channel" option.
            val availableTypes = catalogAddons.flatMap { entity ->
                val manifest = catalogRepository.parseManifest(entity.manifestJson) ?: return@flatMap emptyList()
                buildList {
                    if (manifest.types.contains("movie")) add(ContentTypeOption(id = "movie", displayName = "Movies"))
                    if (manifest.types.contains("series")) add(ContentTypeOption(id = "series", displayName = "TV Shows"))
                    if (!isKids && manifest.types.any { it in listOf("channel", "tv") })
                        add(ContentTypeOption(id = "channel", displayName = "Live TV"))
                }
            }.distinctBy { it.id }

            // With no usable types nothing is selected and no fetch starts; only the spinner is
            // cleared.
            if (availableTypes.isEmpty()) {
                _uiState.update { it.copy(isLoading = false) }
                return
            }

            // The first type, its first catalog and that catalog's first genre form the initial
            // selection.
            val initialType = availableTypes.first()
            val catalogOptions = buildCatalogOptions(initialType.id)
            val initialCatalog = catalogOptions.firstOrNull()
            val genres = genresFor(initialType.id, initialCatalog)

            _uiState.update {
                it.copy(
                    availableTypes = availableTypes,
                    selectedType = initialType.id,
                    availableCatalogs = catalogOptions,
                    selectedCatalog = initialCatalog,
                    availableGenres = genres,
                    selectedGenre = genres.firstOrNull() ?: ""
                )
            }

            // Must run after the update above, because fetchContent reads the selection from the
            // current state.
            fetchContent()
        } catch (e: Exception) {
            SafeLog.e("CategoriesVM", "scanAddonsAndInit failed: ${e.message}")
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    // ------------------------------------------------------------------
    // Build catalog options for a given type
    // ------------------------------------------------------------------

    private fun buildCatalogOptions(typeId: String): List<CatalogOption> {
        // The Cinemeta addon is found by a substring of its manifest URL. When none exists the
        // built-ins get an empty base, and baseFor then substitutes the first catalog addon's
        // base.
        val cinemetaEntity = catalogAddons.firstOrNull { it.manifestUrl.lowercase().contains("cinemeta") }
        val cinemetaBase = cinemetaEntity?.manifestUrl?.removeSuffix("/manifest.json") ?: ""

        // The built-ins are the same for every type. "Popular" and "Featured" share the id "top",
        // so both request the same catalog.
        val builtins = listOf(
            CatalogOption(id = "top", addonBase = cinemetaBase, displayName = "Popular"),
            CatalogOption(id = "new", addonBase = cinemetaBase, displayName = "New"),
            CatalogOption(id = "top", addonBase = cinemetaBase, displayName = "Featured")
        )

        // Catalogs are matched on their exact type string against typeId, one list per
        // non-Cinemeta addon, in addon order.
        val addonOptions = catalogAddons.filter { entity ->
            !entity.manifestUrl.lowercase().contains("cinemeta")
        }.flatMap { entity ->
            val manifest = catalogRepository.parseManifest(entity.manifestJson) ?: return@flatMap emptyList()
            val base = entity.manifestUrl.removeSuffix("/manifest.json")
            manifest.catalogs
                .filter { catalog -> catalog.type == typeId }
                .map { catalog -> CatalogOption(id = catalog.id, addonBase = base, displayName = catalog.name) }
        }

        // Prioritize: addon-provided catalogs first, then built-ins as fallbacks.
        // Distinct by displayName so the pill row never shows two identical labels
        // (e.g. "Popular" from a catalog + "Popular" from the Cinemeta builtin).
        return (addonOptions + builtins).distinctBy { it.displayName }
    }

    // ------------------------------------------------------------------
    // Fetch content — uses shared CatalogRepository (single source of truth)
    // ------------------------------------------------------------------

    private suspend fun fetchContent() {
        // The selection is captured once here. applyItems later uses these captured values to tell
        // whether the user has moved on. Without a selected catalog the method returns without
        // touching isLoading.
        val state = _uiState.value
        val catalog = state.selectedCatalog ?: return

        _uiState.update { it.copy(isLoading = true) }

        // "tv" is sent as "channel"; any unlisted type passes through unchanged.
        val apiType = when (state.selectedType) {
            "movie"   -> "movie"
            "series"  -> "series"
            "channel" -> "channel"
            "tv"      -> "channel"
            else      -> state.selectedType
        }
        // baseFor yields null only when the option has no base and there are no catalog addons at
        // all.
        val base = baseFor(catalog)
        if (base == null) {
            _uiState.update { it.copy(isLoading = false) }
            return
        }
        val genre = state.selectedGenre

        SafeLog.d("TYPE_PILL", "fetchContent: apiType=$apiType catalog=${catalog.id} genre=$genre base=$base")

        val rawItems: List<ContentItem>? = try {
            // Series are fetched directly with OkHttp and parsed locally rather than through the
            // repository. With base "B", catalog "top" and genre "Drama", the URL is
            // B/catalog/series/top/genre=Drama.json.
            if (apiType == "series") {
                val seriesUrl = if (genre.isBlank()) {
                    "$base/catalog/series/${catalog.id}.json"
                } else {
                    "$base/catalog/series/${catalog.id}/genre=$genre.json"
                }
                SafeLog.d("TYPE_PILL", "Series fetch URL: $seriesUrl")

                withContext(Dispatchers.IO) {
                    try {
                        val request = Request.Builder().url(seriesUrl).build()
                        val response = seriesClient.newCall(request).execute()
                        val body = response.body?.string()
                        // A failed status or a blank body gives null rather than an empty list, so
                        // the combo counts as unknown and its genre pill is not hidden.
                        if (response.isSuccessful && body != null && body.isNotBlank()) {
                            parseCinemetaJson(body, "series")
                        } else {
                            SafeLog.w("TYPE_PILL", "series HTTP ${response.code} from $seriesUrl")
                            null
                        }
                    } catch (e: Exception) {
                        SafeLog.e("CategoriesVM", "series fetch error: ${e.message}", e)
                        null
                    }
                }
            } else {
                SafeLog.d("CATEGORIES", "Fetching: base=$base type=$apiType catalog=${catalog.id} genre=$genre")
                // A blank genre asks for the whole catalog; otherwise the genre variant is used,
                // and a null from either call is carried forward as null.
                val metas = if (genre.isBlank()) {
                    catalogRepository.fetchCatalog(base, apiType, catalog.id)
                } else {
                    catalogRepository.fetchGenreCatalogOrNull(base, apiType, catalog.id, genre)
                }
                metas?.map { it.toContentItem() }
            }
        } catch (e: Exception) {
            // Reached only by errors from the repository path. The item list is cleared for this
            // selection and no genre is hidden.
            SafeLog.e("CategoriesVM", "fetchContent failed: ${e.message}", e)
            applyItems(state.selectedType, catalog, genre, emptyList())
            return
        }

        // filtered lookup already confirms emptiness → hide this combo locally,
        // except on the "new" catalog (year pills).
        try {
            // A null result becomes an empty list before the kids filter runs.
            val safeItems = (rawItems ?: emptyList()).filterForKidsIfNeeded()
            SafeLog.d("CATEGORIES", "Got ${safeItems.size} items for type=$apiType genre=$genre")
            // A genre is hidden only when the fetch returned a real list that is empty after kids
            // filtering. On a kids profile, a genre whose titles are all rated unsafe is therefore
            // hidden as well. The key uses the selected type, not apiType, to match genresFor.
            if (rawItems != null && safeItems.isEmpty()) {
                hideEmptyGenre(state.selectedType, base, catalog, genre)
            }
            applyItems(state.selectedType, catalog, genre, safeItems)
        } catch (e: Exception) {
            SafeLog.e("CategoriesVM", "fetchContent failed: ${e.message}", e)
            applyItems(state.selectedType, catalog, genre, emptyList())
        }
    }

    /**
     * Applies fetched items only if the user hasn't switched
     * type/catalog/genre while the fetch was in flight — otherwise a slow
     * response for an abandoned combo would clobber the current selection's
     * results.
     */
    private fun applyItems(
        type: String,
        catalog: CatalogOption,
        genre: String,
        items: List<ContentItem>
    ) {
        // Both the check and the write happen inside one update, so a selection made between the
        // check and the write cannot be overwritten.
        _uiState.update { current ->
            if (current.selectedType == type &&
                current.selectedCatalog == catalog &&
                current.selectedGenre == genre
            ) {
                current.copy(content = items, isLoading = false)
            } else {
                current
            }
        }
    }

    /**
     * The base URL for a catalog option. When the option carries no base,
     * falls back to the Cinemeta addon, then to the first catalog addon.
     */
    private fun baseFor(catalog: CatalogOption): String? {
        // For example, a built-in option with an empty base resolves to the Cinemeta addon's base;
        // if there is no Cinemeta addon, it resolves to the first catalog addon's base.
        if (catalog.addonBase.isEmpty()) {
            return catalogAddons
                .firstOrNull { entity -> entity.manifestUrl.lowercase().contains("cinemeta") }
                ?.manifestUrl?.removeSuffix("/manifest.json")
                ?: catalogAddons.firstOrNull()?.manifestUrl?.removeSuffix("/manifest.json")
        }
        return catalog.addonBase
    }

    /**
     * Genre pills for a catalog. The built-in "new" catalog gets the year list;
     * other catalogs get their addon's genres, minus ones already found empty.
     */
    private fun genresFor(typeId: String, catalog: CatalogOption?): List<String> {
        if (catalog == null) return emptyList()
        // The year list is returned unfiltered because hideEmptyGenre never records genres for the
        // "new" catalog.
        if (catalog.id == "new") return YEARS_LIST
        val base = baseFor(catalog) ?: return emptyList()
        // "tv" is mapped to "channel" only for the manifest lookup. The empty-genre key below
        // still uses typeId, matching what fetchContent records.
        val apiType = if (typeId == "tv") "channel" else typeId
        // The addon is found by comparing its manifest URL, minus "/manifest.json", with the
        // resolved base. If no addon matches, genreOptions receives a null manifest.
        val addonManifest = catalogAddons
            .firstOrNull { it.manifestUrl.removeSuffix("/manifest.json") == base }
            ?.let { catalogRepository.parseManifest(it.manifestJson) }
        return genreOptions(addonManifest, apiType, catalog.id)
            .filter { emptyGenreKey(typeId, base, catalog.id, it) !in emptyGenres }
    }

    /** Key under which an empty genre combo is remembered in [emptyGenres]. */
    private fun emptyGenreKey(type: String, base: String, catalogId: String, genre: String) =
        "$type|$base|$catalogId|$genre"

    /**
     * A blank genre or the "new" catalog is never recorded. The key is always stored, but the
     * visible pills change only while the user is still on this type and catalog. selectedGenre is
     * left as it is, so the content shown stays selected.
     */
    private fun hideEmptyGenre(type: String, base: String, catalog: CatalogOption, genre: String) {
        if (genre.isBlank() || catalog.id == "new") return
        SafeLog.d("CategoriesVM", "genre '$genre' has no titles in ${catalog.id}/$type: hidden")
        emptyGenres.add(emptyGenreKey(type, base, catalog.id, genre))
        _uiState.update { current ->
            // Only touch the pills while the user is still on this type and catalog.
            if (current.selectedType == type && current.selectedCatalog == catalog) {
                current.copy(availableGenres = current.availableGenres - genre)
            } else current
        }
    }

    /** Parses a Cinemeta-style catalog response ("metas" array) into content items. */
    private fun parseCinemetaJson(json: String, defaultType: String): List<ContentItem> {
        // After being logged, a parse error is rethrown. In the series path the inner catch turns
        // it into null, which leaves the genre visible.
        return try {
            // getJSONArray throws when "metas" is missing, so the parse fails and the fetch yields
            // null rather than an empty list. That keeps the genre visible.
            val metas = JSONObject(json).getJSONArray("metas")
            val items = mutableListOf<ContentItem>()
            for (i in 0 until metas.length()) {
                // Entries that are not objects, or that lack an id or a name, are skipped rather
                // than failing the whole response.
                val meta = metas.optJSONObject(i) ?: continue
                val id = meta.optString("id")
                val name = meta.optString("name")
                if (id.isBlank() || name.isBlank()) continue
                // Accepts either a "genres" or a "genre" array and drops blank entries and the
                // literal string "null".
                val genresArray = meta.optJSONArray("genres") ?: meta.optJSONArray("genre")
                val genres = genresArray?.let { array ->
                    (0 until array.length()).mapNotNull { index ->
                        array.optString(index).takeUnless { it.isBlank() || it == "null" }
                    }
                } ?: emptyList()
                // A missing or blank type falls back to the type that was requested, which is
                // "series" from the series fetch.
                val type = meta.optString("type").ifBlank { defaultType }
                val poster = meta.optString("poster").takeIf { it.isNotBlank() }
                val background = meta.optString("background").takeIf { it.isNotBlank() }
                val description = meta.optString("description").takeIf { it.isNotBlank() }
                // "year" is preferred, and "releaseInfo" is the fallback when "year" is blank or
                // missing.
                val year = meta.optString("year").takeIf { it.isNotBlank() }
                    ?: meta.optString("releaseInfo").takeIf { it.isNotBlank() }
                val imdbRating = meta.optString("imdbRating").takeIf { it.isNotBlank() }
                items.add(
                    ContentItem(
                        id = id,
                        type = type,
                        name = name,
                        poster = poster,
                        background = background,
                        description = description,
                        year = year,
                        genres = genres,
                        imdbRating = imdbRating
                    )
                )
            }
            SafeLog.d("CategoriesVM", "parseCinemetaJson: ${items.size} items from JSON")
            items
        } catch (e: Exception) {
            SafeLog.e("CategoriesVM", "parseCinemetaJson failed: ${e.message}")
            throw e
        }
    }

    // ------------------------------------------------------------------
    // Action handlers from UI
    // ------------------------------------------------------------------

    fun dismissDropdown() = _uiState.update { it.copy(openDropdown = DropdownType.None) }

    /**
     * Choosing the dropdown that is already open closes it; choosing another switches to that one.
     */
    fun toggleDropdown(type: DropdownType) {
        _uiState.update { current ->
            current.copy(openDropdown = if (current.openDropdown == type) DropdownType.None else type)
        }
    }

    /**
     * Catalogs and genres are rebuilt synchronously, so the new pills appear before any network
     * call. Each selection launches a new fetch without cancelling earlier ones, and applyItems
     * discards their late results.
     */
    fun selectType(typeId: String) {
        SafeLog.d("TYPE_PILL", "Selected type: $typeId")
        val catalogOptions = buildCatalogOptions(typeId)
        val firstCatalog = catalogOptions.firstOrNull()
        val genres = genresFor(typeId, firstCatalog)

        _uiState.update { current ->
            current.copy(
                selectedType = typeId,
                availableCatalogs = catalogOptions,
                selectedCatalog = firstCatalog,
                availableGenres = genres,
                selectedGenre = genres.firstOrNull() ?: "",
                openDropdown = DropdownType.None
            )
        }

        viewModelScope.launch { fetchContent() }
    }

    /**
     * Only the genre changes; the type, the catalog and the pill list stay as they are.
     */
    fun selectGenre(genre: String) {
        _uiState.update { it.copy(selectedGenre = genre, openDropdown = DropdownType.None) }
        viewModelScope.launch { fetchContent() }
    }

    fun selectCatalog(catalog: CatalogOption) {
        // Genres are computed for the current type and this catalog, and the selection resets to
        // the first genre, or to blank when the catalog has none.
        val genres = genresFor(_uiState.value.selectedType, catalog)
        _uiState.update {
            it.copy(
                selectedCatalog = catalog,
                availableGenres = genres,
                selectedGenre = genres.firstOrNull() ?: "",
                openDropdown = DropdownType.None
            )
        }
        viewModelScope.launch { fetchContent() }
    }
}
