/*
 * Keeps the TV search screen in one state flow that the keyboard methods, the search and the
 * browse list all update. searchDirect and the browse loads each keep their latest job, so a newer
 * request cancels the older one. The browse list pages through catalogs with a shared skip offset.
 * Genre focus changes reach loadCategoryContent only through a debounced flow, and only while the
 * query is blank. Results are kid-filtered before they are shown and then localized into a
 * separate title map.
 */
package com.norteren.doevstream.tv.ui.search

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.network.ContentLocalizationRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.LocalizedContent
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.api.buildCatalogUrl
import com.norteren.doevstream.core.network.api.buildGenreCatalogUrl
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.model.MetaPreview
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * When releaseInfo is null it falls back to the year as text (year 2019 gives "2019"), and when
 * genres is null it becomes an empty list.
 */
private fun MetaPreview.toContentItem() = ContentItem(
    id = id, type = type, name = name, poster = poster,
    background = background, logo = logo, description = description,
    releaseInfo = releaseInfo ?: year?.toString(), genres = genres ?: emptyList(),
    imdbRating = imdbRating, runtime = runtime,
)

/** The browse header of the opening list, before a genre is chosen. */
private const val POPULAR = "Popular"

/**
 * The TV search screen: the query typed on the on-screen or remote keyboard, the add-ons' search
 * results for it (kid-safe only on a kids profile), and, while the query is blank, a browse list
 * of popular titles or of the focused genre, loaded page by page.
 */
class TvSearchViewModel(
    private val appContext: Context,
    internal val service: StremioAddonService,
    private val profileScopedAddons: ProfileScopedAddons,
    internal val gson: Gson,
    private val contentLocalizationRepository: ContentLocalizationRepository,
    private val appPreferences: AppPreferences,
    private val watchProfileRepository: WatchProfileRepository,
    private val tmdbService: TmdbService,
    private val contentRatingRepository: ContentRatingRepository,
) : ViewModel() {

    /**
     * Internal so that the search extension and the category collector can read it, and every
     * update copies the whole state.
     */
    internal val _state = MutableStateFlow(TvSearchUiState())
    val state: StateFlow<TvSearchUiState> = _state.asStateFlow()

    val wobbleIntensity: StateFlow<Float> = appPreferences.keyboardWobbleIntensity
        .stateIn(viewModelScope, SharingStarted.Eagerly, 1f)

    /**
     * Null until both flows emit, and also whenever no stored profile matches the active id.
     */
    val activeProfile: StateFlow<RemoteWatchProfile?> = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll(),
    ) { id, profiles -> profiles.firstOrNull { it.id == id } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val focusedCategory = MutableStateFlow(POPULAR)
    private var searchJob: Job? = null
    private var browseJob: Job? = null
    private var browseSkip = 0

    init {
        // Loaded directly here because drop(1) below discards the flow's initial value.
        loadCategoryContent(POPULAR)
        @OptIn(FlowPreview::class)
        viewModelScope.launch {
            // A category loads only after focus rests on it for 300 ms. If focus moves Action,
            // Comedy, Action within that time after Action has loaded, no reload happens.
            focusedCategory.drop(1).debounce(300).distinctUntilChanged()
                .collect(TvSearchCategoryCollector(this@TvSearchViewModel))
        }
    }

    /**
     * Only stores the query; a search has to be started separately through searchDirect.
     */
    fun onQueryChange(query: String) = _state.update { it.copy(query = query) }

    fun appendChar(c: String) = _state.update { it.copy(query = it.query + c) }

    /**
     * A space typed on an empty query is ignored, so this key can't start a query with a space.
     */
    fun appendSpace() = _state.update { if (it.query.isEmpty()) it else it.copy(query = it.query + " ") }

    fun backspace() = _state.update { it.copy(query = it.query.dropLast(1)) }

    fun onCategoryFocused(category: String) {
        focusedCategory.value = category
    }

    /** Searches every add-on for [query] now; a blank query clears the results. */
    fun searchDirect(query: String) {
        searchJob?.cancel()
        // A blank query resets the results, the suggestions and searchedQuery instead of
        // searching.
        if (query.isBlank()) {
            _state.update {
                it.copy(searchResults = emptyList(), suggestions = emptyList(), isLoadingSearch = false, searchedQuery = "")
            }
            return
        }
        _state.update { it.copy(isLoadingSearch = true) }
        searchJob = viewModelScope.launch {
            // Cancellation is rethrown, so a cancelled search ends without writing to the state.
            // Any other failure gives an empty result list.
            val metas = runCatching {
                searchAddonResults(profileScopedAddons.enabledForCurrentProfile(), query)
            }.getOrElse { if (it is CancellationException) throw it; emptyList() }
            // When two add-ons return the same id, the first occurrence is kept, and duplicates
            // are removed before kid filtering.
            val items = kidFilter(metas.distinctBy { it.id }.map { it.toContentItem() })
            _state.update {
                it.copy(
                    searchResults = items, suggestions = items.take(10),
                    isLoadingSearch = false, searchedQuery = query,
                )
            }
            // Runs after the results are published, so they show at once and localized titles fill
            // in later.
            localize(items)
        }
    }

    /** Starts the browse list over with [category] (a genre key, or the popular list). */
    fun loadCategoryContent(category: String) {
        // Cancelling the running load and resetting the offset keep a page from the previous
        // category out of the new list.
        browseJob?.cancel()
        browseSkip = 0
        _state.update {
            it.copy(browseHeader = category, browseItems = emptyList(), isLoadingBrowse = true, hasMoreBrowse = true)
        }
        browseJob = viewModelScope.launch { loadBrowsePage(category, append = false) }
    }

    /** The next page of the browse list, when there is one and none is loading. */
    fun loadMoreBrowse() {
        val s = _state.value
        // Skipped during the first load, during another page load, or once the list has run out.
        if (s.isLoadingBrowse || s.isLoadingMoreBrowse || !s.hasMoreBrowse) return
        _state.update { it.copy(isLoadingMoreBrowse = true) }
        browseJob = viewModelScope.launch { loadBrowsePage(s.browseHeader, append = true) }
    }

    private suspend fun loadBrowsePage(category: String, append: Boolean) {
        // Any failure other than cancellation yields no pages, which also ends paging below.
        val pages = runCatching { browsePages(category, browseSkip) }.getOrElse { if (it is CancellationException) throw it; emptyList() }
        // Advances by the largest page. For example, catalogs returning 100, 50 and 0 items move
        // the shared offset from 0 to 100 for every catalog.
        browseSkip += pages.maxOfOrNull { it.size } ?: 0
        val fresh = kidFilter(pages.flatten().map { it.toContentItem() })
        _state.update { s ->
            val items = ((if (append) s.browseItems else emptyList()) + fresh).distinctBy { it.id }
            s.copy(
                browseItems = items, isLoadingBrowse = false, isLoadingMoreBrowse = false,
                hasMoreBrowse = pages.any { it.isNotEmpty() },
            )
        }
        localize(fresh)
    }

    // One page per catalog that can list the category: the popular list takes each add-on's
    // catalogs that need no extra, a genre the catalogs that filter by it.
    private suspend fun browsePages(category: String, skip: Int): List<List<MetaPreview>> = coroutineScope {
        // An add-on whose manifest fails to parse contributes no pages.
        profileScopedAddons.enabledForCurrentProfile().flatMap { entity ->
            val manifest = runCatching { gson.fromJson(entity.manifestJson, AddonManifest::class.java) }.getOrNull()
                ?: return@flatMap emptyList()
            val base = entity.manifestUrl.removeSuffix("/manifest.json")
            manifest.catalogs.filter { it.type == "movie" || it.type == "series" }.mapNotNull { catalog ->
                val url = if (category == POPULAR) {
                    // The popular list leaves out any catalog that has a required extra.
                    if (catalog.extra.any { it.isRequired }) return@mapNotNull null
                    buildCatalogUrl(base, catalog.type, catalog.id, skip)
                } else {
                    val genre = catalog.extra.firstOrNull { it.name == "genre" } ?: return@mapNotNull null
                    // A genre catalog that lists options must contain the category (options Action
                    // and Drama reject Comedy). An empty option list accepts any genre.
                    if (genre.options.isNotEmpty() && category !in genre.options) return@mapNotNull null
                    buildGenreCatalogUrl(base, catalog.type, catalog.id, category, skip)
                }
                // Each page is fetched concurrently, and a failed request counts as an empty page.
                // awaitAll keeps the add-on, then catalog, order.
                async { runCatching { service.getCatalog(url).metas }.getOrElse { emptyList() } }
            }
        }.awaitAll()
    }

    // On a kids profile only titles rated for its age band stay.
    private suspend fun kidFilter(items: List<ContentItem>): List<ContentItem> {
        // Reads the preferences directly when activeProfile has no value yet. With no profile at
        // all, nothing is filtered.
        val profile = activeProfile.value ?: currentProfile() ?: return items
        if (!profile.isKids) return items
        val band = KidsBand.fromAge(profile.kidsAge)
        return coroutineScope {
            // Ids not starting with tt are dropped. Each remaining rating check runs in parallel,
            // and a failed check counts as unsafe.
            items.filter { it.id.startsWith("tt") }
                .map { item -> async { item to runCatching { contentRatingRepository.isKidSafe(item.id, band) }.getOrDefault(false) } }
                .awaitAll()
                .filter { it.second }
                .map { it.first }
        }
    }

    private suspend fun currentProfile(): RemoteWatchProfile? {
        val id = appPreferences.activeProfileId.first() ?: return null
        return watchProfileRepository.observeAll().value.firstOrNull { it.id == id }
    }

    // Titles in the profile's language, when that isn't English.
    private suspend fun localize(items: List<ContentItem>) {
        val language = appPreferences.contentLanguage.first() ?: return
        if (language == "en") return
        val found = mutableMapOf<String, LocalizedContent>()
        // Only the first 40 items are tried, one request after another. Ids already in
        // localizedTitles are skipped, as are failed or null lookups.
        for (item in items.take(40)) {
            if (item.id in _state.value.localizedTitles) continue
            runCatching { contentLocalizationRepository.localize(item.id, item.type, language) }
                .getOrNull()?.let { found[item.id] = it }
        }
        // Merged in one update, so this call's entry replaces any entry for the same id.
        if (found.isNotEmpty()) _state.update { it.copy(localizedTitles = it.localizedTitles + found) }
    }
}
