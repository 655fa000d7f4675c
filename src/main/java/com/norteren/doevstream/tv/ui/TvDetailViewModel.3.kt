package com.norteren.doevstream.tv.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.network.ContentPolicy
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.MetaPreview
import com.norteren.doevstream.core.network.model.fetchAddonCredit
import com.norteren.doevstream.core.ui.util.LanguageNames
import com.google.gson.Gson
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TvDetailViewModel(
    private val profileScopedAddons: ProfileScopedAddons,
    private val service: StremioAddonService,
    private val tmdbService: TmdbService,
) : ViewModel() {

    private val gson = Gson()

    private val _state = MutableStateFlow(TvDetailState())
    val state: StateFlow<TvDetailState> = _state.asStateFlow()

    /**
     * Id of the title being shown, checked when async results land to drop stale ones.
     */
    private var contentId: String? = null

    // Looks the title up on TMDB by its IMDb id and maps the recommendations back to
    // previews; falls back to a Cinemeta genre search when that yields nothing.
    private suspend fun fetchMoreLikeThis(meta: MetaFull): List<MetaPreview> {
        // Any type other than "series" is looked up as a movie.
        val isMovie = meta.type != "series"
        // Only ids starting with "tt" can go to findByExternalId; any other id goes straight to
        // the genre fallback.
        if (meta.id.startsWith("tt")) {
            try {
                val find = tmdbService.findByExternalId(meta.id)
                val tmdbId = if (isMovie) {
                    find.movieResults.firstOrNull()?.id
                } else {
                    find.tvResults.firstOrNull()?.id
                }
                if (tmdbId == null) {
                    SafeLog.w("MoreLikeThis", "no TMDB match for imdbId=${meta.id}")
                } else {
                    val response = if (isMovie) {
                        tmdbService.getMovieRecommendations(tmdbId)
                    } else {
                        tmdbService.getTvRecommendations(tmdbId)
                    }
                    // The adult filter runs before the cap, so the 20 slots hold only allowed
                    // items.
                    val top = response.results
                        .filter { ContentPolicy.adultAllowed || !it.adult }
                        .take(20)
                    if (top.isEmpty()) {
                        SafeLog.d("MoreLikeThis", "TMDB recommendations empty: tmdbId=$tmdbId (${meta.name})")
                    } else {
                        // Lookups run concurrently, and awaitAll keeps TMDB's ranking order. If
                        // one throws, the rest are cancelled and the catch below sends the request
                        // to the genre fallback.
                        val mapped = coroutineScope {
                            top.map { item -> async { toImdbPreview(item, isMovie, meta) } }
                                .awaitAll()
                                .filterNotNull()
                        }
                        if (mapped.isNotEmpty()) {
                            return mapped
                        }
                        SafeLog.d(
                            "MoreLikeThis",
                            "0/${top.size} recommendations resolved to IMDb IDs for ${meta.id}"
                        )
                    }
                }
            } catch (e: Exception) {
                SafeLog.w("MoreLikeThis", "TMDB recommendations failed for ${meta.id}: ${e.message}")
            }
        }
        // Every path that does not return TMDB results ends here: a non-IMDb id, no TMDB match, an
        // empty recommendation list, no item mapping back, or any exception.
        return cinemetaGenreFallback(meta)
    }

    private suspend fun filterKidSafeByRating(items: List<MetaPreview>, band: KidsBand): List<MetaPreview> =
        coroutineScope {
            // All rating checks run at once, and the input order is kept in the result.
            items.map { item -> async { item.takeIf { isKidSafe(it, band) } } }
                .awaitAll()
                .filterNotNull()
        }

    /**
     * ISO-8601 in UTC with a trailing "Z".
     */
    private fun isoNow(): String = Instant.now().toString()

    private fun langCodeToDisplay(lang: String): String {
        val names = mapOf(
            "eng" to "English",
            "en" to "English",
            "spa" to "Spanish",
            "es" to "Spanish",
            "fra" to "French",
            "fr" to "French",
            "deu" to "German",
            "de" to "German",
            "por" to "Portuguese",
            "pt" to "Portuguese",
            "ita" to "Italian",
            "it" to "Italian",
            "jpn" to "Japanese",
            "ja" to "Japanese",
            "kor" to "Korean",
            "ko" to "Korean",
            "zho" to "Chinese",
            "zh" to "Chinese",
            "ara" to "Arabic",
            "ar" to "Arabic",
            "rus" to "Russian",
            "ru" to "Russian",
            "hin" to "Hindi",
            "hi" to "Hindi",
            "nld" to "Dutch",
            "nl" to "Dutch",
            "swe" to "Swedish",
            "sv" to "Swedish",
            "nor" to "Norwegian",
            "nb" to "Norwegian",
            "dan" to "Danish",
            "da" to "Danish",
            "fin" to "Finnish",
            "fi" to "Finnish",
            "pol" to "Polish",
            "pl" to "Polish",
            "tur" to "Turkish",
            "tr" to "Turkish",
            "heb" to "Hebrew",
            "he" to "Hebrew",
            "tha" to "Thai",
            "th" to "Thai",
            "vie" to "Vietnamese",
            "vi" to "Vietnamese",
            "ind" to "Indonesian",
            "id" to "Indonesian",
            "ces" to "Czech",
            "cs" to "Czech",
            "hun" to "Hungarian",
            "hu" to "Hungarian",
            "ron" to "Romanian",
            "ro" to "Romanian",
            "bul" to "Bulgarian",
            "bg" to "Bulgarian",
            "hrv" to "Croatian",
            "hr" to "Croatian",
            "srp" to "Serbian",
            "sr" to "Serbian",
            "ukr" to "Ukrainian",
            "uk" to "Ukrainian",
            "fas" to "Persian",
            "fa" to "Persian",
        )
        // Two- and three-letter codes both match, in any case. Locale.ROOT keeps case mapping
        // independent of the device locale. An unmapped code comes back uppercased, so "xx" shows
        // as "XX".
        val english = names[lang.lowercase(Locale.ROOT)]
        if (english != null) {
            LanguageNames.ofEnglishName(english)?.let { return it }
        }
        return lang.uppercase(Locale.ROOT)
    }

    private fun loadCredit(type: String, id: String) {
        viewModelScope.launch {
            // Takes one snapshot of the enabled addons; enabling or disabling an addon later does
            // not change this credit.
            val addons = profileScopedAddons.enabledFlow().first()
            // A manifest that fails to parse drops only that addon, so the credit is built from
            // the rest.
            val manifests = addons.mapNotNull { entity ->
                runCatching { gson.fromJson(entity.manifestJson, AddonManifest::class.java) }
                    .getOrNull()
                    ?.let { manifest -> entity.manifestUrl to manifest }
            }
            val credit = fetchAddonCredit(service, manifests, type, id)
            // Ignore the result if the user has moved on to another title meanwhile.
            if (contentId == id) {
                _state.update { it.copy(creditFooter = credit) }
            }
        }
    }
}
