/*
 * load sets the source, resets paging and fetches the first page; loadMore fetches the next page
 * of the same source. Both go through fetchPage, which advances the raw skip counter, filters for
 * an active kids profile and appends only ids not yet shown. A failed page sets an error, which
 * also lets load retry the same source.
 */
package com.norteren.doevstream.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.ui.util.AppStrings
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The "See all" grid of one home row: the row's catalog (or genre catalog) page by page, filtered
 * for a kids profile.
 */
class SeeAllViewModel(
    private val appContext: Context,
    private val catalogRepository: CatalogRepository,
    private val appPreferences: AppPreferences,
    private val watchProfileRepository: WatchProfileRepository,
    private val contentRatingRepository: ContentRatingRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(SeeAllUiState())
    val state: StateFlow<SeeAllUiState> = _state.asStateFlow()

    private data class Source(val addonBase: String, val type: String, val catalogId: String, val genre: String?)

    private var source: Source? = null
    // Raw items fetched so far: the skip of the next page.
    private var fetched = 0
    private var job: Job? = null

    /** Shows the catalog [catalogId] of type [type] at [addonBase], limited to [genre] if given. */
    fun load(addonBase: String, type: String, catalogId: String, genre: String?) {
        // A blank genre counts as none, so an empty and a null genre name the same source.
        val next = Source(addonBase, type, catalogId, genre?.takeIf { it.isNotBlank() })
        // Repeating the same source is a no-op unless the last fetch failed, in which case it
        // reloads.
        if (next == source && _state.value.error == null) return
        source = next
        fetched = 0
        // Cancelling the old job keeps a late page of the previous catalog from landing in the
        // fresh state.
        job?.cancel()
        _state.value = SeeAllUiState()
        job = viewModelScope.launch { fetchPage(next) }
    }

    fun loadMore() {
        val current = source ?: return
        val s = _state.value
        // Blocks overlapping fetches: a call while a page is loading, or after an empty page, does
        // nothing.
        if (s.isLoading || s.isLoadingMore || !s.canLoadMore) return
        _state.update { it.copy(isLoadingMore = true) }
        job = viewModelScope.launch { fetchPage(current) }
    }

    private suspend fun fetchPage(src: Source) {
        val page = if (src.genre != null) catalogRepository.fetchGenreCatalogOrNull(src.addonBase, src.type, src.catalogId, src.genre, fetched)
        else catalogRepository.fetchCatalog(src.addonBase, src.type, src.catalogId, skip = fetched)
        // A null page keeps the items already shown and stops both spinners.
        if (page == null) {
            _state.update { it.copy(isLoading = false, isLoadingMore = false, error = AppStrings.get(appContext, R.string.home_load_failed)) }
            return
        }
        // The skip counts raw items before kids filtering and dedup: after 100 fetched and 60
        // shown, the next page starts at 100.
        fetched += page.size
        val band = activeKidsBand()
        val items = page.map { it.toContentItem() }
            .let { if (band == null) it else kidSafeMoviesFilter(it, contentRatingRepository, band) }
        // Ids already shown are dropped, and paging stops only on an empty raw page, so a page the
        // kids filter empties entirely still allows more.
        _state.update { s ->
            val known = s.items.map { it.id }.toSet()
            s.copy(
                items = s.items + items.filter { it.id !in known },
                isLoading = false,
                isLoadingMore = false,
                canLoadMore = page.isNotEmpty(),
                error = null,
            )
        }
    }

    private suspend fun activeKidsBand(): KidsBand? {
        val activeId = appPreferences.activeProfileId.first() ?: return null
        // Reads the profiles flow's current value without waiting; a profile not yet loaded means
        // no filtering.
        val profile = watchProfileRepository.observeAll().value.find { it.id == activeId } ?: return null
        return if (profile.isKids) KidsBand.fromAge(profile.kidsAge) else null
    }
}
