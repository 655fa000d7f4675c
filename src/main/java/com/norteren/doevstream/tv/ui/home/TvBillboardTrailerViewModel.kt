package com.norteren.doevstream.tv.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.rank.TrailerRanking
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.core.trailer.ExtractResult
import com.norteren.doevstream.tv.trailer.TrailerExtractor
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Resolves trailer streams for the billboard hero and the selector via
 * TmdbService, core's TrailerRanking and this module's TrailerExtractor.
 */
class TvBillboardTrailerViewModel(
    private val trailerExtractor: TrailerExtractor,
    private val tmdbService: TmdbService,
    private val appPreferences: AppPreferences,
) : ViewModel() {

    private val _state = MutableStateFlow(BillboardTrailerState())
    val state: StateFlow<BillboardTrailerState> = _state.asStateFlow()

    /**
     * Billboard and selector use separate jobs, so loading one never cancels the other.
     */
    private var extractionJob: Job? = null
    private var selectorExtractionJob: Job? = null

    /**
     * Resolves which YouTube video ID to play for this item:
     *
     * 1. Use item.trailerYouTubeId when it is present and not blank.
     * 2. Otherwise, for an item with an IMDb ID, look it up on TMDB and pick
     *    the best-ranked YouTube trailer for the user's content language.
     *
     * Returns null when neither step yields a key or the TMDB lookup fails.
     */
    private suspend fun resolveYtId(item: ContentItem): String? {
        // A blank stored ID falls through to the TMDB lookup.
        item.trailerYouTubeId?.takeIf { it.isNotBlank() }?.let { return it }
        // Resolve via the external IMDb ID.
        if (!item.id.startsWith("tt")) return null
        try {
            val found = tmdbService.findByExternalId(item.id)
            // A "series" item is matched against TV results and every other type against movie
            // results; no match returns null.
            val tmdbId = if (item.type == "series") {
                found.tvResults.firstOrNull()?.id
            } else {
                found.movieResults.firstOrNull()?.id
            } ?: return null
            // first() reads the current preference once, so a later change does not affect this
            // lookup.
            val lang = appPreferences.contentLanguage.first()
            val ranking = TrailerRanking
            val videos = if (item.type == "series") {
                tmdbService.getTvVideos(tmdbId, ranking.tmdbLanguage(lang), ranking.includeVideoLanguages(lang))
            } else {
                tmdbService.getMovieVideos(tmdbId, ranking.tmdbLanguage(lang), ranking.includeVideoLanguages(lang))
            }
            // Only YouTube trailers are ranked, and the first wins; an empty list yields null.
            return ranking.rank(videos.results.filter { it.site == "YouTube" && it.type == "Trailer" }, lang).firstOrNull()?.key
        } catch (e: Exception) {
            SafeLog.d("BillboardTrailer", "TMDB lookup failed: ${e.message}")
        }
        return null
    }

    /** Cancels any in-flight request and clears the billboard trailer. */
    fun clearBillboardTrailer() {
        // Cancelling before clearing keeps an in-flight extraction from filling the URLs back in
        // after they were cleared.
        extractionJob?.cancel()
        _state.update { it.copy(videoUrl = null, audioUrl = null, isLoading = false) }
    }

    /** Cancels any in-flight request and clears the selector trailer. */
    fun clearSelectorTrailer() {
        selectorExtractionJob?.cancel()
        _state.update { it.copy(selectorVideoUrl = null, selectorAudioUrl = null) }
    }

    /**
     * Resolves the billboard hero's trailer. No-op when the autoplay-previews
     * preference is off or no trailer key could be found.
     */
    fun loadBillboardTrailer(item: ContentItem) {
        // Cancelling the previous job first keeps a slower lookup for an earlier item from writing
        // its URLs over the newer item's state.
        extractionJob?.cancel()
        extractionJob = viewModelScope.launch {
            val autoplay = appPreferences.autoplayPreviews.first()
            if (!autoplay) return@launch

            val key = resolveYtId(item) ?: return@launch

            // isLoading is set only once a key exists, so nothing shows as loading when autoplay
            // is off or no trailer is found.
            _state.update { it.copy(isLoading = true) }
            when (val result = trailerExtractor.extractStreamUrl(key)) {
                is ExtractResult.Success -> _state.update {
                    it.copy(videoUrl = result.videoUrl, audioUrl = result.audioUrl, isLoading = false)
                }
                is ExtractResult.Failure -> {
                    SafeLog.d("BillboardTrailer", "extract failed: ${result.reason}")
                    _state.update { it.copy(videoUrl = null, audioUrl = null, isLoading = false) }
                }
            }
        }
    }

    /**
     * Resolves the trailer for the item selected in the selector. No-op when
     * the autoplay-previews preference is off or no trailer key could be found.
     */
    fun loadSelectorTrailer(item: ContentItem) {
        selectorExtractionJob?.cancel()
        selectorExtractionJob = viewModelScope.launch {
            val autoplay = appPreferences.autoplayPreviews.first()
            if (!autoplay) return@launch

            val key = resolveYtId(item) ?: return@launch

            when (val result = trailerExtractor.extractStreamUrl(key)) {
                is ExtractResult.Success -> _state.update {
                    it.copy(selectorVideoUrl = result.videoUrl, selectorAudioUrl = result.audioUrl)
                }
                is ExtractResult.Failure -> {
                    // On failure the selector fields are left as they were.
                    SafeLog.d("SelectorTrailer", "extract failed: ${result.reason}")
                }
            }
        }
    }

    /** Clears the billboard trailer once it has finished playing. */
    fun onBillboardTrailerEnded() {
        _state.update { it.copy(videoUrl = null, audioUrl = null, isLoading = false) }
    }
}
