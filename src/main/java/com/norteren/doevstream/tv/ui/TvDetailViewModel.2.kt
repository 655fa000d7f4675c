package com.norteren.doevstream.tv.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.MetaPreview
import com.norteren.doevstream.core.network.rank.TrailerRanking
import com.norteren.doevstream.tv.trailer.ExtractResult
import com.norteren.doevstream.tv.trailer.TrailerExtractor
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TvDetailViewModel(
    private val service: StremioAddonService,
    private val tmdbService: TmdbService,
    private val appPreferences: AppPreferences,
    private val trailerExtractor: TrailerExtractor,
) : ViewModel() {

    private var candidateExtractionJob: Job? = null
    private val _state = MutableStateFlow(TvDetailState())
    val state: StateFlow<TvDetailState> = _state.asStateFlow()

    private suspend fun cinemetaGenreFallback(meta: MetaFull): List<MetaPreview> {
        val category = if (meta.type == "series") "series" else "movie"
        val genre = meta.genres?.firstOrNull()
        val url = if (genre != null) {
            // Only spaces and ampersands are escaped, so "Sci-Fi & Fantasy" becomes
            // "Sci-Fi%20%26%20Fantasy" inside the path.
            val genreParam = genre.replace(" ", "%20").replace("&", "%26")
            "https://v3-cinemeta.strem.io/catalog/$category/top/genre=$genreParam.json"
        } else {
            "https://v3-cinemeta.strem.io/catalog/$category/top.json"
        }
        return try {
            // Drops the item being shown and caps the list at 20; any failure yields an empty
            // list.
            service.getCatalog(url).metas.filter { it.id != meta.id }.take(20)
        } catch (e: Exception) {
            SafeLog.w("MoreLikeThis", "Cinemeta fallback failed (url=$url): ${e.message}")
            emptyList()
        }
    }

    private fun extractAllYtIds(meta: MetaFull): List<String> {
        val ids = mutableListOf<String>()
        // trailerStreams first, then trailers, then the bare `trailer` field last as fallback
        for (t in (meta.trailerStreams.orEmpty() + meta.trailers.orEmpty())) {
            val ytId = t.ytId?.takeIf { it.isNotBlank() }
            if (ytId != null) {
                ids.add(ytId)
                continue
            }
            val src = t.source ?: continue
            // An 11-character id-like string is taken as a bare YouTube id; anything else goes
            // through parseYtId.
            if (src.matches(Regex("[\\w-]{11}"))) {
                ids.add(src)
                continue
            }
            parseYtId(src)?.let(ids::add)
        }
        meta.trailer?.let { trailer ->
            if (trailer.matches(Regex("[\\w-]{11}"))) {
                ids.add(trailer)
            } else {
                parseYtId(trailer)?.let(ids::add)
            }
        }
        // distinct keeps the first occurrence, so the source priority order survives
        // deduplication.
        return ids.distinct()
    }

    private fun extractCurrentCandidate() {
        val current = _state.value
        val candidates = current.trailerCandidates
        // Returns without extracting once the index runs past the list, such as after the last
        // candidate fails.
        val videoId = candidates.getOrNull(current.trailerCandidateIndex) ?: return
        // Cancel any running extraction so a slower result for an earlier candidate can't
        // overwrite the URLs of the current one.
        candidateExtractionJob?.cancel()
        candidateExtractionJob = viewModelScope.launch {
            when (val result = trailerExtractor.extractStreamUrl(videoId)) {
                is ExtractResult.Success -> {
                    _state.update {
                        it.copy(
                            trailerVideoUrl = result.videoUrl,
                            trailerAudioUrl = result.audioUrl,
                        )
                    }
                }
                is ExtractResult.Failure -> {
                    // A failed extraction waits 500 ms before advanceTrailerCandidate, so failures
                    // don't cycle through candidates back to back.
                    delay(500)
                    advanceTrailerCandidate()
                }
            }
        }
    }

    private suspend fun fetchAllTmdbTrailerIds(meta: MetaFull): List<String> {
        return try {
            val findResponse = tmdbService.findByExternalId(meta.id)
            val tmdbId = if (meta.type == "series")
                findResponse.tvResults.firstOrNull()?.id
            else
                findResponse.movieResults.firstOrNull()?.id
            // No TMDB match for this id means no TMDB trailers.
            if (tmdbId == null) return emptyList()

            val language = appPreferences.contentLanguage.first()
            val tmdbLang = TrailerRanking.tmdbLanguage(language)
            val includeLangs = TrailerRanking.includeVideoLanguages(language)
            val videosResponse = if (meta.type == "series")
                tmdbService.getTvVideos(tmdbId, tmdbLang, includeLangs)
            else
                tmdbService.getMovieVideos(tmdbId, tmdbLang, includeLangs)

            // Keeps only YouTube trailers, ranks them for the content language and returns their
            // keys in that order.
            videosResponse.results
                .filter { it.site == "YouTube" && it.type == "Trailer" }
                .let { TrailerRanking.rank(it, language) }
                .map { it.key }
        } catch (_: Exception) {
            emptyList()
        }
    }
}
