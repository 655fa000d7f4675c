/*
 * Runs a search across the search-capable catalogs of the current profile's enabled add-ons, all
 * queried concurrently, and keeps the account's recent queries. The screen stores typed text
 * through onQueryChange; search cancels any running search job, fans out one request per matching
 * catalog, merges the results by id, filters them for a kids profile, then writes results and
 * searchedQuery and records the query. setFilter re-runs the last searched query under the new
 * filter. The recent list is collected from the history store from creation onward.
 */
package com.norteren.doevstream.feature.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.norteren.doevstream.core.database.dao.SearchHistoryDao
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.SearchHistoryEntity
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.network.ContentLocalizationRepository
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.api.buildSearchUrl
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.model.sanitizedPreviews
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.feature.home.toContentItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Which catalog types a search looks in. */
enum class SearchFilter(val types: Set<String>) {
    /**
     * ALL holds every type the other filters name; "channel" and "tv" both count as channels.
     */
    ALL(setOf("movie", "series", "channel", "tv")),
    MOVIES(setOf("movie")),
    SERIES(setOf("series")),
    CHANNELS(setOf("channel", "tv")),
}

/**
 * query is the field's text and searchedQuery the last query actually run; they differ after
 * typing until the next search.
 */
data class SearchUiState(
    val query: String = "",
    val filter: SearchFilter = SearchFilter.ALL,
    val results: List<ContentItem> = emptyList(),
    val isSearching: Boolean = false,
    /** The query the shown results belong to. */
    val searchedQuery: String = "",
    val recent: List<String> = emptyList(),
)

/**
 * Searches the catalogs of the profile's enabled add-ons that take a `search` extra, filtered by
 * type; a kids profile sees only titles rated safe for its band. Each query run by a signed-in
 * account is kept in its search history.
 */
class SearchViewModel(
    private val stremioService: StremioAddonService,
    private val profileScopedAddons: ProfileScopedAddons,
    private val searchHistoryDao: SearchHistoryDao,
    private val gson: Gson,
    private val appPreferences: AppPreferences,
    private val contentLocalizationRepository: ContentLocalizationRepository,
    private val watchProfileRepository: WatchProfileRepository,
    private val tmdbService: TmdbService,
    private val contentRatingRepository: ContentRatingRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = _state.asStateFlow()

    /**
     * Cancelled by every later search or clear, so an older, slower search cannot overwrite newer
     * results.
     */
    private var searchJob: Job? = null

    init {
        viewModelScope.launch {
            // The account is read once at creation; with no signed-in account the recent list
            // stays empty.
            val accountId = authRepository.getCurrentUserId()
            val recent = if (accountId == null) flowOf(emptyList()) else searchHistoryDao.getRecent(accountId, RECENT_LIMIT)
            // Collected for the life of the view model, so each new emission replaces the shown
            // recent queries.
            recent.collect { list -> _state.update { it.copy(recent = list.map { e -> e.query }) } }
        }
    }

    fun onQueryChange(query: String) {
        _state.update { it.copy(query = query) }
    }

    /**
     * The filter is stored before searching, so the re-run reads it. Example: "dune" was searched
     * and "alien" typed but not run; picking MOVIES searches "dune" in movie catalogs and puts
     * "dune" back in the field.
     */
    fun setFilter(filter: SearchFilter) {
        _state.update { it.copy(filter = filter) }
        if (_state.value.searchedQuery.isNotBlank()) search(_state.value.searchedQuery)
    }

    /** Runs [query] (the typed text by default); a blank query clears the results. */
    fun search(query: String = _state.value.query) {
        // The trimmed text is what is searched and recorded; the untrimmed text goes back into the
        // field.
        val q = query.trim()
        // Cancelling comes before the blank check, so clearing also stops a running search from
        // writing its results.
        searchJob?.cancel()
        if (q.isEmpty()) {
            _state.update { it.copy(results = emptyList(), searchedQuery = "", isSearching = false) }
            return
        }
        // The old results stay in state while isSearching is true; the screen hides them behind
        // the spinner.
        _state.update { it.copy(query = query, isSearching = true) }
        searchJob = viewModelScope.launch {
            // Reads the filter at run time, which setFilter has already updated.
            val results = runSearch(q, _state.value.filter)
            _state.update { it.copy(results = results, searchedQuery = q, isSearching = false) }
            // Runs only after results are written, so a cancelled search is not recorded; a search
            // with no results still is.
            recordQuery(q)
        }
    }

    /**
     * coroutineScope makes every catalog fetch a child, so cancelling searchJob cancels all of
     * them.
     */
    private suspend fun runSearch(query: String, filter: SearchFilter): List<ContentItem> = coroutineScope {
        val addons = profileScopedAddons.enabledForCurrentProfile()
        // Null unless the active profile is found and is a kids profile.
        val kidsBand = activeKidsBand()
        // One deferred page per catalog that matches the filter's types and declares a "search"
        // extra; an add-on whose manifest fails to parse adds none.
        val pages: List<Deferred<List<ContentItem>>> = addons.flatMap { addon ->
            val manifest = runCatching { gson.fromJson(addon.manifestJson, AddonManifest::class.java) }.getOrNull()
                ?: return@flatMap emptyList()
            // Kids profiles never search live channels.
            manifest.catalogs
                .filter { c -> c.type in filter.types && c.extra.any { it.name == "search" } }
                .filter { c -> kidsBand == null || c.type == "movie" || c.type == "series" }
                .map { catalog ->
                    async {
                        // Cancellation is rethrown so a cancelled search stops; any other failure
                        // becomes an empty page, so one broken catalog does not fail the whole
                        // search.
                        try {
                            stremioService.getCatalog(buildSearchUrl(addon.manifestUrl, catalog.type, catalog.id, query))
                                .metas.sanitizedPreviews().map { it.toContentItem() }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            SafeLog.w(TAG, "search failed at ${addon.id}/${catalog.id}: ${e.message}")
                            emptyList()
                        }
                    }
                }
        }
        // Pages are flattened in add-on then catalog order, and distinctBy keeps the first item of
        // each id: if two add-ons both return "tt123", the first add-on's item stays.
        val items = pages.awaitAll().flatten().distinctBy { it.id }
        // For a kids profile, only ids starting with "tt" are kept, each checked with isKidSafe in
        // turn.
        if (kidsBand == null) items
        else items.filter { it.id.startsWith("tt") && contentRatingRepository.isKidSafe(it.id, kidsBand) }
    }

    private suspend fun activeKidsBand(): KidsBand? {
        val activeId = appPreferences.activeProfileId.first() ?: return null
        // Reads the list's current value without waiting for it; no profile with the active id
        // gives null.
        val profile = watchProfileRepository.observeAll().value.find { it.id == activeId } ?: return null
        // Only a kids profile yields a band, made from its kidsAge.
        return if (profile.isKids) KidsBand.fromAge(profile.kidsAge) else null
    }

    private suspend fun recordQuery(query: String) {
        val accountId = authRepository.getCurrentUserId() ?: return
        // A failed insert is logged and not rethrown, so the shown results are unaffected.
        runCatching { searchHistoryDao.insert(SearchHistoryEntity(query = query, accountId = accountId)) }
            .onFailure { SafeLog.w(TAG, "search history not saved: ${it.message}") }
    }

    private companion object {
        const val TAG = "SearchViewModel"
        /**
         * How many recent queries are requested from the history store.
         */
        const val RECENT_LIMIT = 10
    }
}
