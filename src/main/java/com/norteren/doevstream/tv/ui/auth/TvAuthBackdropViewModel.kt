package com.norteren.doevstream.tv.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The rotating backdrop behind the sign-in and profile screens: up to 10 trending movie backdrops
 * from TMDB, [currentIndex] moving on every 10 s. A failed fetch leaves the list empty and the
 * screens fall back to a plain background.
 */
class TvAuthBackdropViewModel(
    private val tmdbService: TmdbService,
    private val activeProfileLanguage: ActiveProfileLanguage,
) : ViewModel() {

    private val _backdropUrls = MutableStateFlow<List<String>>(emptyList())
    val backdropUrls: StateFlow<List<String>> = _backdropUrls.asStateFlow()

    private val _currentIndex = MutableStateFlow(0)
    val currentIndex: StateFlow<Int> = _currentIndex.asStateFlow()

    init {
        viewModelScope.launch {
            val urls = runCatching {
                tmdbService.getTrendingMovies(activeProfileLanguage.currentTmdbLanguage.value).results
                    .mapNotNull { it.backdropPath?.takeIf { path -> path.isNotBlank() } }
                    .take(10)
                    .map { "https://image.tmdb.org/t/p/w1280$it" }
            }.getOrDefault(emptyList())
            _backdropUrls.value = urls
            if (urls.size < 2) return@launch
            while (true) {
                delay(10_000L)
                _currentIndex.value = (_currentIndex.value + 1) % urls.size
            }
        }
    }
}
