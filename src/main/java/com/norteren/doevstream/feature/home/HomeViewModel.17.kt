package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.model.TraktShowProgressResponse
import com.norteren.doevstream.core.supabase.CwExclusionRepository
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Home screen state. Rows are identified by their title throughout, so loading flags, paging and
 * updates all key on it.
 */
class HomeViewModel(
    private val catalogRepository: CatalogRepository,
    private val appPreferences: AppPreferences,
    private val cwExclusionRepo: CwExclusionRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())

    private val _allRows = MutableStateFlow<List<HomeContentRow>>(emptyList())

    // Tracks how many items have been fetched per row title; used as the next request's skip.
    private val rowSkipMap = mutableMapOf<String, Int>()

    private val _excludedShowIds = MutableStateFlow<Set<String>>(emptySet())

    private val excludedAtByShow = mutableMapOf<String, String>()

    fun loadMoreForRow(rowTitle: String) {
        val row = _allRows.value.firstOrNull { it.title == rowTitle } ?: return
        // Returns early if a fetch is already running, the last page came back empty, or the row
        // has no addon base to page from.
        if (row.isLoadingMore || !row.canLoadMore || row.addonBase.isEmpty()) return
        // Start from however many items we last requested — even if all returned
        // duplicates and the row's items list didn't grow because of that.
        val skip = rowSkipMap[rowTitle] ?: row.items.size
        viewModelScope.launch {
            _allRows.update { existing ->
                existing.map { if (it.title == rowTitle) it.copy(isLoadingMore = true) else it }
            }
            try {
                val previews = if (!row.genreFilter.isNullOrEmpty())
                    catalogRepository.fetchGenreCatalog(row.addonBase, row.type, row.catalogId, row.genreFilter, skip)
                else
                    catalogRepository.fetchCatalog(row.addonBase, row.type, row.catalogId, skip = skip)
                val newItems = previews.map { it.toContentItem() }
                // Deduplicate against items already in the row.
                val existingIds = _allRows.value.firstOrNull { it.title == rowTitle }
                    ?.items?.map { it.id }?.toSet() ?: emptySet()
                val deduped = newItems.filter { it.id !in existingIds }
                // Always advance by the raw fetch size so the next request targets the
                // correct page, regardless of how many items were deduplicated away.
                rowSkipMap[rowTitle] = skip + previews.size
                _allRows.update { existing ->
                    existing.map {
                        // New items go in front of the existing ones. Paging stops only when a
                        // page comes back empty, not when every item was a duplicate.
                        if (it.title == rowTitle) it.copy(
                            items = deduped + it.items,
                            isLoadingMore = false,
                            canLoadMore = previews.isNotEmpty(),
                        ) else it
                    }
                }
            } catch (e: Exception) {
                // Rethrows cancellation so it is not logged as a failure. Other failures clear the
                // flag and leave the skip unchanged, so a retry asks for the same page.
                if (e is CancellationException) throw e
                SafeLog.e("HomeViewModel", "loadMoreForRow '$rowTitle' failed: ${e.message}")
                _allRows.update { existing ->
                    existing.map {
                        if (it.title == rowTitle) it.copy(isLoadingMore = false) else it
                    }
                }
            }
        }
    }

    fun onCardFocused(item: ContentItem) {
        // Only cards that are also hero items move the hero index. Other cards leave it as it is.
        val heroIdx = _state.value.heroItems.indexOfFirst { it.id == item.id }
        if (heroIdx >= 0) onHeroFocus(heroIdx)
    }

    fun onHeroFocus(index: Int) {
        _state.update { it.copy(heroIndex = index) }
    }

    fun onPlaybackStarted(contentId: String) {
        val cwTitleId = contentId.cwTitleId()
        if (cwTitleId in _excludedShowIds.value) {
            restoreToCw(cwTitleId)
        }
    }

    fun restoreToCw(contentId: String) {
        viewModelScope.launch {
            // Without an active profile, nothing is changed.
            val profileId = appPreferences.activeProfileId.first() ?: return@launch
            val cwTitleId = contentId.cwTitleId()
            // Any failure is swilently ignored; local state is only updated after the
            // server call succeeds.
            try {
                cwExclusionRepo.removeExclusion(profileId, cwTitleId)
                excludedAtByShow.remove(cwTitleId)
                _excludedShowIds.value = _excludedShowIds.value - cwTitleId
            } catch (e: Throwable) {
                return@launch
            }
        }
    }

    data class CachedProgress(
        val response: TraktShowProgressResponse,
        val cachedAt: Long,
    )
}
