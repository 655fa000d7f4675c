package com.norteren.doevstream.feature.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.util.AppStrings
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * The Shows page: Cinemeta's popular series, then its new ones, with the first as hero; a kids
 * profile sees only the series rated safe for its band. Reloads when the profile changes.
 */
class ShowsViewModel(
    private val appContext: Context,
    private val seriesRepository: SeriesRepository,
    private val appPreferences: AppPreferences,
    private val watchProfileRepository: WatchProfileRepository,
    private val contentRatingRepository: ContentRatingRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ShowsUiState())
    val state: StateFlow<ShowsUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            combine(appPreferences.activeProfileId, watchProfileRepository.observeAll()) { id, profiles ->
                profiles.find { it.id == id }?.let { if (it.isKids) KidsBand.fromAge(it.kidsAge) else null }
            }.distinctUntilChanged().collectLatest { band -> load(band) }
        }
    }

    private suspend fun load(band: KidsBand?) {
        _state.value = ShowsUiState()
        val all = coroutineScope {
            val popular = async { seriesRepository.getPopularSeries() }
            val new = async { seriesRepository.getNewSeries() }
            (popular.await() + new.await()).distinctBy { it.id }
        }
        val items = if (band == null) all else kidSafeMoviesFilter(all, contentRatingRepository, band)
        _state.value = ShowsUiState(
            heroItem = items.firstOrNull(),
            items = items,
            isLoading = false,
            error = if (all.isEmpty()) AppStrings.get(appContext, R.string.home_load_failed) else null,
        )
    }
}
