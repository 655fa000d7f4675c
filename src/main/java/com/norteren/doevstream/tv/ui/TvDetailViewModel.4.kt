package com.norteren.doevstream.tv.ui

import androidx.lifecycle.ViewModel
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.model.TmdbCastMember
import com.norteren.doevstream.core.network.model.WatchProvider
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlin.coroutines.cancellation.CancellationException

class TvDetailViewModel : ViewModel() {

    data class TvDetailState(
        val title: String = "",
        val year: String? = null,
        val resolution: String? = null,
        val sizeBytes: Long = 0L,
        val streamUrl: String? = null,
        val isLoading: Boolean = true,
        val error: String? = null,
        val watchProviders: List<WatchProvider> = emptyList(),
        val localizedTitle: String? = null,
        val overview: String? = null,
        val cast: List<TmdbCastMember> = emptyList(),
        val availableSeasons: List<Int> = emptyList(),
        val selectedSeason: Int = 1,
        val seriesWatchState: SeriesWatchState = SeriesWatchState(),
    )

    private val _state = MutableStateFlow(TvDetailState())
    private val state: StateFlow<TvDetailState> = _state

    private val tmdbService = RetrofitInstance.tmdbService

    private val activeProfileLanguage = ActiveProfileLanguage()

    private val providerCache = HashMap<String, List<WatchProvider>>()
    private val tmdbIdCache = HashMap<String, Int>()
    private val castCache = HashMap<String, List<TmdbCastMember>>()

    fun clearProviderCache() {
        providerCache.clear()
        tmdbIdCache.clear()
        castCache.clear()
    }

    private suspend fun loadLocalizedText(tmdbId: Int, type: String) {
        val lang = activeProfileLanguage.currentTmdbLanguage.value
        try {
            if (type == "series") {
                val d = tmdbService.getTvDetails(tmdbId, lang)
                _state.update { current ->
                    current.copy(
                        localizedTitle = d.name.takeIf { it.isNotBlank() },
                        overview = d.overview?.takeIf { it.isNotBlank() },
                    )
                }
            } else {
                val d = tmdbService.getMovieDetails(tmdbId, lang)
                _state.update { current ->
                    current.copy(
                        localizedTitle = d.title.takeIf { it.isNotBlank() },
                        overview = d.overview?.takeIf { it.isNotBlank() },
                    )
                }
            }
        } catch (e: CancellationException) { throw e }
        catch (_: Exception) { /* keep item originals */ }
    }

    private suspend fun loadWatchProviders(imdbId: String, type: String) {
        // Localized text is fetched on every call, using the profile language read at that moment,
        // even when providers come from cache.
        tmdbIdCache[imdbId]?.let { cachedId -> loadLocalizedText(cachedId, type) }
        providerCache[imdbId]?.let { cached ->
            val cachedCast = castCache[imdbId] ?: emptyList()
            _state.update { it.copy(watchProviders = cached, cast = cachedCast) }
            return
        }
        // Any failure while resolving the TMDB id or loading providers leaves the state unchanged
        try {
            val findResult = tmdbService.findByExternalId(imdbId)
            val tmdbId = if (type == "series")
                findResult.tvResults.firstOrNull()?.id
            else
                findResult.movieResults.firstOrNull()?.id
            // No match is not cached, so the next call repeats the lookup.
            tmdbId ?: return
            tmdbIdCache[imdbId] = tmdbId
            loadLocalizedText(tmdbId, type)
            // Credits failure is isolated so watch providers still load.
            try {
                val creditsResponse = if (type == "series")
                    tmdbService.getTvCredits(tmdbId)
                else
                    tmdbService.getMovieCredits(tmdbId)
                // Sorting by billing order before distinctBy keeps each person's lowest-order
                // credit.
                val sortedCast = creditsResponse.cast
                    .sortedBy { it.order }
                    .distinctBy { it.id }
                castCache[imdbId] = sortedCast
                _state.update { it.copy(cast = sortedCast) }
            } catch (_: Exception) { /* ignore, let provider logic proceed */ }
            val response = if (type == "series")
                tmdbService.getTvWatchProviders(tmdbId)
            else
                tmdbService.getMovieWatchProviders(tmdbId)
            // Only the "US" region is read; a missing region yields an empty list.
            val us = response.results?.get("US")
            // Order is flatrate, then ads, then free: distinctBy keeps the first entry per
            // providerId, so a subscription listing wins over an ad or free one.
            val providers = buildList {
                us?.flatrate?.let { addAll(it) }
                us?.ads?.let { addAll(it) }
                us?.free?.let { addAll(it) }
            }.filter { it.logoPath != null }.distinctBy { it.providerId }.map { p ->
                WatchProvider(p.providerName, "https://image.tmdb.org/t/p/w92${p.logoPath}")
            }
            providerCache[imdbId] = providers
            _state.update { it.copy(watchProviders = providers) }
        } catch (_: Exception) {
        }
    }

}
