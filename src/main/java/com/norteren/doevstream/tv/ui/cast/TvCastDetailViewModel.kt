/*
 * Drives a TV cast-detail screen by loading one person's TMDB details and two filmography rows
 * (movies and TV) into a single observable state. The load goes through a per-language cache first
 * and otherwise fetches details, then combined credits, then external ids per credit, publishing
 * details before the rows. Active-profile flows decide whether rows are narrowed through the
 * content-rating check. The cache always receives unfiltered rows, so each cache hit runs the kids
 * filter again against the current profile.
 */
package com.norteren.doevstream.tv.ui.cast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.model.TmdbCombinedCreditItem
import com.norteren.doevstream.core.network.model.TmdbPersonDetails
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.ui.model.ContentItem
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TvCastDetailViewModel(
    private val tmdbService: TmdbService,
    private val cache: CastDetailCache,
    private val appPreferences: AppPreferences,
    private val watchProfileRepository: WatchProfileRepository,
    private val contentRatingRepository: ContentRatingRepository,
    private val activeProfileLanguage: ActiveProfileLanguage,
) : ViewModel() {

    /**
     * Both loading flags default to true, so a freshly reset state shows the info and rows as
     * pending until each stage clears its own flag.
     */
    data class TvCastDetailState(
        val isLoadingInfo: Boolean = true,
        val details: TmdbPersonDetails? = null,
        val isLoadingRows: Boolean = true,
        val movieItems: List<ContentItem> = emptyList(),
        val tvItems: List<ContentItem> = emptyList(),
    )

    private val _state = MutableStateFlow(TvCastDetailState())
    val state: StateFlow<TvCastDetailState> = _state

    /**
     * Set before any loading begins, so a repeat call for the same person is ignored even if the
     * earlier load failed or is still running.
     */
    private var loadedPersonId: Int? = null

    // Kids-status en leeftijdsband van het actieve profiel, gebruikt om de
    // filmografie-rijen op rating te filteren.
    private val isKids = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll(),
    ) { activeId, profiles ->
        profiles.firstOrNull { it.id == activeId }?.isKids ?: false
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Eager sharing makes both flows start collecting at construction, so their values are usually
     * already present when a load needs them.
     */
    private val kidsBand = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll(),
    ) { activeId, profiles ->
        KidsBand.fromAge(profiles.firstOrNull { it.id == activeId }?.kidsAge)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun loadForPerson(personId: Int) {
        if (loadedPersonId == personId) return
        loadedPersonId = personId

        // Re-use a cached entry only for the current TMDB language.
        val currentLang = activeProfileLanguage.currentTmdbLanguage.value
        val cached = cache.get(personId, currentLang)
        if (cached != null) {
            // A null value (profile still unknown) takes the same deferred path as a kids profile,
            // so rows are never shown unfiltered before the profile is known.
            if (isKids.value != false) {
                // Kids-profiel: eerst details tonen met lege rijen, dan de gecachte
                // filmografie async filteren op basis van de KidsBand.
                _state.value = TvCastDetailState(
                    details = cached.details,
                    isLoadingInfo = false,
                    isLoadingRows = true,
                )
                viewModelScope.launch {
                    // Suspends until the profile flows have produced a real value; if it turns out
                    // not to be a kids profile, the cached rows are used unchanged.
                    val kids = isKids.filterNotNull().first()
                    val band = kidsBand.filterNotNull().first()
                    val movies = if (kids) filterKidSafeByRating(cached.movieItems, band) else cached.movieItems
                    val tv = if (kids) filterKidSafeByRating(cached.tvItems, band) else cached.tvItems
                    _state.update {
                        it.copy(
                            movieItems = movies,
                            tvItems = tv,
                            isLoadingRows = false,
                        )
                    }
                }
            } else {
                _state.value = TvCastDetailState(
                    details = cached.details,
                    movieItems = cached.movieItems,
                    tvItems = cached.tvItems,
                    isLoadingInfo = false,
                    isLoadingRows = false,
                )
            }
            return
        }

        // Resets to the default loading state so the previous person's details and rows disappear
        // while the new fetch runs.
        _state.value = TvCastDetailState()

        viewModelScope.launch {
            val language = activeProfileLanguage.currentTmdbLanguage.value
            // Persoonsdetails; bij een fout wordt gelogd en blijft details null.
            val details = try {
                val fetched = tmdbService.getPersonDetails(personId, language)
                // Fallback to English bio if target-language is empty and the language
                // isn't already English.
                if (fetched.biography.isNullOrBlank() && !language.startsWith("en")) {
                    // Calls without a language argument; if this call also fails, the biography
                    // becomes null rather than keeping the blank one.
                    val english = runCatching { tmdbService.getPersonDetails(personId) }.getOrNull()
                    fetched.copy(biography = english?.biography)
                } else fetched
            } catch (e: Exception) {
                SafeLog.w(TAG, "getPersonDetails($personId) failed: ${e.message}")
                null
            }
            // Details are published before credits are requested, so the info panel can render
            // while the rows are still loading.
            _state.update { it.copy(details = details, isLoadingInfo = false) }

            // Combined credits: alleen de cast-kant, gesplitst op mediaType, alleen
            // items met poster, top 20 per categorie op populariteit.
            val credits = try {
                tmdbService.getPersonCombinedCredits(personId, language)
            } catch (e: Exception) {
                SafeLog.w(TAG, "getPersonCombinedCredits($personId) failed: ${e.message}")
                null
            }
            if (credits == null) {
                // With no credits the rows stay empty and nothing is cached, so the next call for
                // another person and back will fetch again.
                _state.update { it.copy(isLoadingRows = false) }
                return@launch
            }

            // For example, 35 movie credits with posters are sorted by descending popularity and
            // only the 20 most popular are kept for resolution.
            val topMovies = credits.cast
                .filter { it.mediaType == "movie" && !it.posterPath.isNullOrBlank() }
                .sortedByDescending { it.popularity }
                .take(20)
            val topTv = credits.cast
                .filter { it.mediaType == "tv" && !it.posterPath.isNullOrBlank() }
                .sortedByDescending { it.popularity }
                .take(20)

            // The rows are resolved one after the other, but within each row all lookups run
            // concurrently.
            val movieItems = resolveToContentItems(topMovies, isMovie = true)
            val tvItems = resolveToContentItems(topTv, isMovie = false)

            // Voor een Kids-profiel komen alleen de op rating gefilterde rijen in _state.
            val kids = isKids.filterNotNull().first()
            val band = kidsBand.filterNotNull().first()
            val finalMovies: List<ContentItem> = if (kids) {
                filterKidSafeByRating(movieItems, band)
            } else {
                movieItems
            }
            val finalTv: List<ContentItem> = if (kids) {
                filterKidSafeByRating(tvItems, band)
            } else {
                tvItems
            }
            _state.update {
                it.copy(movieItems = finalMovies, tvItems = finalTv, isLoadingRows = false)
            }

            // Write-through cache with the unfiltered rows.
            cache.put(personId, currentLang, CastDetailCache.Entry(details ?: return@launch, movieItems, tvItems))
        }
    }

    /**
     * Reverse-maps a list of TMDB combined-credits to deep-linkable [ContentItem]s.
     *
     * Each credit gets its own external-ids lookup. Items without an imdb_id
     * starting with "tt" are dropped, and the result is de-duplicated by id.
     *
     * Fan-out runs in parallel via [coroutineScope] + [async].
     */
    private suspend fun resolveToContentItems(
        credits: List<TmdbCombinedCreditItem>,
        isMovie: Boolean,
    ): List<ContentItem> = coroutineScope {
        // awaitAll keeps the input order, so the result stays sorted by popularity; distinctBy
        // keeps the first, most popular, item for an IMDb id shared by two credits.
        credits
            .map { credit -> async { resolveContentItem(credit, isMovie) } }
            .awaitAll()
            .filterNotNull()
            .distinctBy { it.id }
    }

    /**
     * Returns null for a failed lookup, a missing or non-"tt" IMDb id, or a credit with neither
     * title nor name; the early returns exit the whole function, not only the try block.
     */
    private suspend fun resolveContentItem(
        credit: TmdbCombinedCreditItem,
        isMovie: Boolean,
    ): ContentItem? = try {
        // Movie and TV credits use different external-id endpoints because the same TMDB numeric
        // id can refer to different titles in each.
        val extIds = if (isMovie) tmdbService.getMovieExternalIds(credit.id)
        else tmdbService.getTvExternalIds(credit.id)
        val imdbId = extIds.imdbId?.takeIf { it.startsWith("tt") } ?: return null
        val title = credit.title ?: credit.name ?: return null
        // TV credits map to the type "series", not "tv", in the resulting item.
        val type = if (isMovie) "movie" else "series"
        ContentItem(
            id = imdbId,
            type = type,
            name = title,
            poster = TmdbService.posterUrl(credit.posterPath),
            year = (credit.releaseDate ?: credit.firstAirDate)?.take(4),
        )
    } catch (e: Exception) {
        // A failed item is dropped instead of failing the whole row.
        SafeLog.w(TAG, "reverse-map tmdbId=${credit.id}: ${e.message}")
        null
    }

    /**
     * Filtert een lijst filmografie-ContentItems op KidsBand, parallel per item via
     * [ContentRatingRepository.isKidSafe]. Items zonder imdb-id ("tt") vallen altijd weg.
     */
    private suspend fun filterKidSafeByRating(
        items: List<ContentItem>,
        band: KidsBand,
    ): List<ContentItem> = coroutineScope {
        // Each remaining item gets its own concurrent rating check; the result keeps the input
        // order and drops every item whose check returns false.
        items.filter { it.id.startsWith("tt") }
            .map { item -> async { item to contentRatingRepository.isKidSafe(item.id, band) } }
            .awaitAll()
            .filter { it.second }
            .map { it.first }
    }

    private companion object {
        const val TAG = "TvCastDetail"
    }
}
