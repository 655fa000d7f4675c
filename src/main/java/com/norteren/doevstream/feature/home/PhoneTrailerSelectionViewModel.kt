/*
 * Runs a delayed trailer preview for the tile selected on the phone home screen, keyed by row key
 * plus item id. Each new selection cancels the running job, clears both URLs and starts a job that
 * checks autoplay, waits, resolves a YouTube id and passes it to the extractor. Selection is
 * rechecked after each suspending step, so late results for an earlier tile are dropped.
 */
package com.norteren.doevstream.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.rank.TrailerRanking
import com.norteren.doevstream.core.trailer.ExtractResult
import com.norteren.doevstream.core.trailer.TrailerExtractor
import com.norteren.doevstream.core.ui.model.ContentItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Phone home screen: after [SELECTION_TRAILER_DELAY_MS] on the *selected* tile, extracts a trailer
 * stream and exposes its video and audio URLs.
 */
class PhoneTrailerSelectionViewModel(
    private val trailerExtractor: TrailerExtractor,
    private val tmdbService: TmdbService,
    private val appPreferences: AppPreferences,
) : ViewModel() {

    /**
     * Row key and item id together identify the selection, so the same item in two rows counts as
     * two selections.
     */
    private val _selectedRowKey = MutableStateFlow<String?>(null)
    val selectedRowKey: StateFlow<String?> = _selectedRowKey.asStateFlow()

    private val _selectedId = MutableStateFlow<String?>(null)
    val selectedId: StateFlow<String?> = _selectedId.asStateFlow()

    private val _trailerVideoUrl = MutableStateFlow<String?>(null)
    val trailerVideoUrl: StateFlow<String?> = _trailerVideoUrl.asStateFlow()

    private val _trailerAudioUrl = MutableStateFlow<String?>(null)
    val trailerAudioUrl: StateFlow<String?> = _trailerAudioUrl.asStateFlow()

    /**
     * At most one preview job is kept; select and deselect cancel it before changing state.
     */
    private var trailerJob: Job? = null

    private fun isStillSelected(rowKey: String, itemId: String): Boolean =
        _selectedRowKey.value == rowKey && _selectedId.value == itemId

    fun select(rowKey: String, item: ContentItem) {
        // Reselecting the current tile returns here, so the running job and its 6.5 s wait
        // continue instead of restarting.
        if (_selectedRowKey.value == rowKey && _selectedId.value == item.id) return
        trailerJob?.cancel()
        _selectedRowKey.value = rowKey
        _selectedId.value = item.id
        // URLs are cleared at once so the previous tile's URLs never stay exposed for the new
        // selection.
        _trailerVideoUrl.value = null
        _trailerAudioUrl.value = null
        trailerJob = viewModelScope.launch {
            // With autoplay off, the job ends before waiting or fetching anything.
            val autoplay = appPreferences.autoplayPreviews.first()
            if (!autoplay) return@launch
            delay(SELECTION_TRAILER_DELAY_MS)
            if (!isStillSelected(rowKey, item.id)) return@launch
            val ytId = resolveYtId(item) ?: return@launch
            // The TMDB lookup can suspend for a while, so selection is checked again before
            // extraction.
            if (!isStillSelected(rowKey, item.id)) return@launch
            when (val r = trailerExtractor.extractStreamUrl(ytId)) {
                is ExtractResult.Success -> {
                    if (isStillSelected(rowKey, item.id)) {
                        _trailerVideoUrl.value = r.videoUrl
                        _trailerAudioUrl.value = r.audioUrl
                    }
                }
                is ExtractResult.Failure -> {
                    SafeLog.d("PhoneSelectionTrailer", "extract failed: ${r.reason}")
                }
            }
        }
    }

    fun deselect() {
        trailerJob?.cancel()
        _selectedRowKey.value = null
        _selectedId.value = null
        _trailerVideoUrl.value = null
        _trailerAudioUrl.value = null
    }

    /**
     * A finished trailer clears the selection, so the tile must be selected anew to preview again.
     */
    fun onTrailerEnded() {
        deselect()
    }

    private suspend fun resolveYtId(item: ContentItem): String? {
        try {
            // A non-blank id stored on the item wins and skips every network call.
            item.trailerYouTubeId?.takeIf { it.isNotBlank() }?.let { return it }
            // Only ids starting with "tt" are looked up; others yield no trailer.
            if (!item.id.startsWith("tt")) return null
            val find = tmdbService.findByExternalId(item.id)
            // Type "series" reads TV matches and any other type reads movie matches, taking the
            // first hit.
            val tmdbId = if (item.type == "series") {
                find.tvResults.firstOrNull()?.id
            } else {
                find.movieResults.firstOrNull()?.id
            } ?: return null
            val lang = appPreferences.contentLanguage.first()
            val cl = TrailerRanking.tmdbLanguage(lang)
            val incl = TrailerRanking.includeVideoLanguages(lang)
            val videos = if (item.type == "series") {
                tmdbService.getTvVideos(tmdbId, cl, incl)
            } else {
                tmdbService.getMovieVideos(tmdbId, cl, incl)
            }
            // Only YouTube entries typed Trailer are kept; the first ranked key is returned, or
            // null if none remain.
            val trailers = videos.results.filter { it.site == "YouTube" && it.type == "Trailer" }
            return TrailerRanking.rank(trailers, lang).map { it.key }.firstOrNull()
        } catch (e: Exception) {
            // Any lookup exception becomes null, so the job ends with no trailer.
            SafeLog.d("PhoneSelectionTrailer", "TMDB lookup failed: ${e.message}")
            return null
        }
    }

    companion object {
        const val SELECTION_TRAILER_DELAY_MS: Long = 6500L
    }
}
