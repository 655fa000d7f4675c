/*
 * Drives the TV detail screen for one title. loadForContent records the type and id, then starts
 * loading history, resume position, My List membership, TMDB providers, cast, localized text and
 * the addon credit line, and all of it goes into one TvDetailState flow that the screen observes.
 * Side panels (episodes, addon streams, audio and subtitles, credits, recommendations) are swapped
 * in through activePanel, while play requests and toasts leave as one-shot events. Stream
 * auto-launch asks the enabled addons in chip order and plays the first usable stream; trailers
 * are resolved into an ordered candidate list that is extracted one at a time until one succeeds.
 * Watched-episode and My List changes update state first, then the local repositories and Trakt,
 * and many methods read contentId and contentType, so loadForContent should run before them.
 */
package com.norteren.doevstream.tv.ui

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.database.entity.MyListEntity
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.entity.WatchPositionEntity
import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.database.repository.MyListRepository
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository
import com.norteren.doevstream.core.network.ContentPolicy
import com.norteren.doevstream.core.network.ContentRatingRepository
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.api.StremioAddonService
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.api.buildStreamUrl
import com.norteren.doevstream.core.network.api.fetchEpisodeHint
import com.norteren.doevstream.core.network.api.fetchMovieHint
import com.norteren.doevstream.core.network.api.fetchStreamsWithRetry
import com.norteren.doevstream.core.network.api.streamSanityPenalty
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.MetaPreview
import com.norteren.doevstream.core.network.model.StreamObject
import com.norteren.doevstream.core.network.model.TmdbCastMember
import com.norteren.doevstream.core.network.model.TmdbDiscoverItem
import com.norteren.doevstream.core.network.model.WatchProvider
import com.norteren.doevstream.core.network.model.fetchAddonCredit
import com.norteren.doevstream.core.network.rank.StreamRanking
import com.norteren.doevstream.core.network.rank.TrailerRanking
import com.norteren.doevstream.core.supabase.AuthRepository
import com.norteren.doevstream.core.supabase.MyListSyncRepository
import com.norteren.doevstream.core.supabase.ResumePositionResolver
import com.norteren.doevstream.core.supabase.TrailerFailureRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.supabase.WatchProfileRepository
import com.norteren.doevstream.core.trailer.ExtractResult
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.util.LanguageNames
import com.norteren.doevstream.core.ui.util.UiText
import com.norteren.doevstream.feature.addons.AddonRepository
import com.norteren.doevstream.feature.settings.TraktRepository
import com.norteren.doevstream.tv.trailer.TrailerExtractor
import com.norteren.doevstream.tv.ui.profile.ActiveProfileLanguage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.cancellation.CancellationException

/**
 * Dependencies come in through the constructor; service, tmdbService, gson, appPreferences,
 * myListSyncRepo and contentRatingRepository are not private, so code that is handed this view
 * model, such as the helpers called with this@TvDetailViewModel, can reach them.
 */
class TvDetailViewModel(
    private val profileScopedAddons : ProfileScopedAddons,
    private val resumePositionResolver  : ResumePositionResolver,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val myListRepository      : MyListRepository,
    val         service               : StremioAddonService,
    val         tmdbService           : TmdbService,
    val         gson                  : Gson,
    private val traktRepository       : TraktRepository,
    private val traktWatchedRepository: TraktWatchedRepository,
    val         appPreferences        : AppPreferences,
    private val trailerExtractor      : TrailerExtractor,
    val         myListSyncRepo        : MyListSyncRepository,
    private val authRepo              : AuthRepository,
    private val activeProfileLanguage : ActiveProfileLanguage,
    private val trailerFailureRepository  : TrailerFailureRepository,
    private val addonRepository       : AddonRepository,
    private val watchProfileRepository: WatchProfileRepository,
    val contentRatingRepository: ContentRatingRepository,
) : ViewModel() {

    /**
     * Job of the extraction for the candidate being tried; extractCurrentCandidate cancels it
     * before starting another, so only one extraction writes trailer URLs at a time.
     */
    private var candidateExtractionJob: Job? = null
    /**
     * Set only through setAdultMode; when true, autoLaunchInternal moves chips flagged isAdult
     * ahead of the others.
     */
    private var isAdultContent = false
    /**
     * Last chip and episode whose streams panel was opened, kept so retryAddonStreams can repeat
     * that request; a remembered episode takes precedence over the chip.
     */
    private var lastPanelChip: AddonChip? = null
    private var lastPanelEpisode: Episode? = null
    /**
     * Job that builds the trailer candidate list; it finishes as soon as the first candidate
     * extraction has been started in candidateExtractionJob.
     */
    private var trailerExtractionJob: Job? = null
    /**
     * Held so loadForContent can cancel the history collector of the previous title.
     */
    private var watchHistoryJob: Job? = null

    /**
     * Started eagerly so value follows the preference for the whole life of the view model; false
     * until the first emission.
     */
    val autoplayPreviews: StateFlow<Boolean> = appPreferences.autoplayPreviews
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Recomputed whenever the active profile id or the profile list changes; false when no profile
     * matches the active id, including when none is active.
     */
    val isKids: StateFlow<Boolean> = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll(),
    ) { activeId, profiles -> profiles.firstOrNull { it.id == activeId }?.isKids == true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Age band of the active profile, derived from kidsAge; falls back to KidsBand.A when no
     * profile matches. openMoreLikeThis reads it together with isKids.
     */
    val kidsBand: StateFlow<KidsBand> = combine(
        appPreferences.activeProfileId,
        watchProfileRepository.observeAll(),
    ) { activeId, profiles -> profiles.firstOrNull { it.id == activeId }?.let { KidsBand.fromAge(it.kidsAge) } ?: KidsBand.A }
        .stateIn(viewModelScope, SharingStarted.Eagerly, KidsBand.A)

    /**
     * Single source of UI state; every change goes through update with copy, so coroutines that
     * write at the same time do not lose each other's fields. It is internal, so other code in the
     * module can also update it.
     */
    internal val _state = MutableStateFlow(TvDetailState())
    val state: StateFlow<TvDetailState> = _state

    /**
     * One-shot play requests. An extraBufferCapacity of 1 lets tryEmit succeed without suspending
     * while a slot is free; with no collector the event is not kept, because there is no replay.
     */
    private val _playEvent = MutableSharedFlow<StreamToPlay>(extraBufferCapacity = 1)
    val playEvent: SharedFlow<StreamToPlay> = _playEvent.asSharedFlow()

    /**
     * One-shot toast messages, emitted with tryEmit in the same way as playEvent.
     */
    private val _toastEvent = MutableSharedFlow<UiText>(extraBufferCapacity = 1)
    val toastEvent: SharedFlow<UiText> = _toastEvent.asSharedFlow()

    /**
     * Type and id of the title on screen, set by loadForContent and read by the stream, trailer,
     * watched and My List code; empty until that first call.
     */
    internal var contentType = ""
    internal var contentId = ""

    /**
     * Caches keyed by IMDb id for the provider list, the resolved TMDB id and the sorted cast,
     * filled by loadWatchProviders and emptied by clearProviderCache.
     */
    private val providerCache = HashMap<String, List<WatchProvider>>()
    private val tmdbIdCache = HashMap<String, Int>()
    private val castCache = HashMap<String, List<TmdbCastMember>>()
    /**
     * All episodes from the last openEpisodes call, used to compute progress when the episodes
     * panel is no longer the active panel.
     */
    private var cachedAllVideos: List<Episode> = emptyList()

    init {
        viewModelScope.launch {
            // Keeps streamAddons in step with the profile's enabled addons for the life of the
            // view model; each emission rebuilds every chip in the flow's order, so isAdult is
            // back at its default false.
            profileScopedAddons.enabledFlow().collect { addons ->
                _state.update { s ->
                    s.copy(streamAddons = addons.map { addon -> AddonChip(addon.id, addon.name, addon.logo, addon.manifestUrl) })
                }
            }
        }
    }

    /**
     * Shared by autoLaunchStream and autoLaunchEpisode; season and episode are not used in the
     * search and only travel into the play event.
     */
    private fun autoLaunchInternal(
        type: String,
        videoId: String,
        title: String,
        poster: String?,
        season: Int,
        episode: Int,
    ) {
        // The flag is set before anything is launched, so a second call made while a search is
        // running returns here instead of starting a parallel search.
        if (_state.value.isLoadingStream) return
        _state.update { it.copy(isLoadingStream = true) }
        viewModelScope.launch {
            // Chip order is addon priority: the first addon that yields a usable stream wins, so
            // moving chips changes which addon is asked first.
            var addons = _state.value.streamAddons
            if (isAdultContent) {
                // sortedByDescending is stable, so adult chips come first and both groups keep
                // their relative order; e.g. [A, B*, C, D*] becomes [B*, D*, A, C].
                addons = addons.sortedByDescending { it.isAdult }
            }
            // Hints are fetched once per launch and passed to streamSanityPenalty for every
            // addon's streams; movies get no episode hint and series get no movie hint.
            val episodeHint = if (type == "series") fetchEpisodeHint(service, videoId) else null
            val movieHint = if (type == "movie") fetchMovieHint(service, videoId) else null
            // A null content language falls back to en for ranking.
            val language = appPreferences.contentLanguage.first() ?: "en"
            val preferLanguage = appPreferences.preferLanguageStreams.first()

            // Try addons in order; the first one yielding a playable stream wins.
            for (chip in addons) {
                // Any failure while building the URL, fetching or ranking becomes null for this
                // chip, so the loop moves on to the next addon instead of aborting.
                val ranked = runCatching {
                    val url = buildStreamUrl(chip.manifestUrl.removeSuffix("/manifest.json"), type, videoId)
                    val result = fetchStreamsWithRetry(service, url, 2, 8000L)
                    StreamRanking.rankStreams(result.streamsOrEmpty(), language, preferLanguage)
                }.getOrNull()

                // Keep only streams the player can open: a direct url or a torrent info hash.
                val best = ranked
                    ?.filter { it.url != null || it.infoHash != null }
                    ?.sortedBy { streamSanityPenalty(it, videoId, title, episodeHint, movieHint) }
                    ?.firstOrNull()

                // sortedBy is stable, so the penalty only reorders streams whose penalties differ,
                // and among equal penalties StreamRanking's order decides. E.g. ranked [A, B, C]
                // with penalties 0, 0, 5 picks A, while penalties 3, 0, 0 pick B.
                if (best != null) {
                    _state.update {
                        it.copy(
                            errorMessage = null,
                            loadingMessage = null,
                            isLoadingStream = false,
                            selectedStream = best,
                        )
                    }
                    // Playback starts through the event; returning ends the whole coroutine, so no
                    // later addon is asked.
                    _playEvent.tryEmit(StreamToPlay(best.url, best.infoHash, title, poster, season, episode))
                    return@launch
                }
            }

            // Reached when addons is empty or no addon returned a stream with a url or an
            // infoHash.
            _state.update { it.copy(isLoadingStream = false) }
            _toastEvent.tryEmit(UiText(R.string.toast_no_streams))
        }
    }

    /**
     * Builds a catalog URL for the first genre only, or the plain top catalog when the meta has no
     * genres.
     */
    private suspend fun cinemetaGenreFallback(meta: MetaFull): List<MetaPreview> {
        val category = if (meta.type == "series") "series" else "movie"
        val genre = meta.genres?.firstOrNull()
        val url = if (genre != null) {
            // Only spaces and ampersands are escaped: Sci-Fi & Fantasy becomes
            // Sci-Fi%20%26%20Fantasy.
            val genreParam = genre.replace(" ", "%20").replace("&", "%26")
            "https://v3-cinemeta.strem.io/catalog/$category/top/genre=$genreParam.json"
        } else {
            "https://v3-cinemeta.strem.io/catalog/$category/top.json"
        }
        return try {
            // The title itself is removed and at most 20 previews are returned; any failure is
            // logged and yields an empty list.
            service.getCatalog(url).metas.filter { it.id != meta.id }.take(20)
        } catch (e: Exception) {
            SafeLog.w("MoreLikeThis", "Cinemeta fallback failed (url=$url): ${e.message}")
            emptyList()
        }
    }

    /**
     * Ids are collected in trailer order and distinct keeps the first occurrence of each, so an id
     * found in trailerStreams stays ahead of the same id found later.
     */
    private fun extractAllYtIds(meta: MetaFull): List<String> {
        val ids = mutableListOf<String>()
        // trailerStreams first, then trailers, then the bare `trailer` field last as fallback
        for (t in (meta.trailerStreams.orEmpty() + meta.trailers.orEmpty())) {
            // A non-blank ytId is taken as it is and the source is not inspected.
            val ytId = t.ytId?.takeIf { it.isNotBlank() }
            if (ytId != null) {
                ids.add(ytId)
                continue
            }
            val src = t.source ?: continue
            // matches needs the whole source to be exactly 11 word characters or hyphens, so a
            // bare id is taken directly; anything else goes to parseYtId, which needs
            // youtube.com/watch?v= or youtu.be/ right before the id and returns null otherwise.
            if (src.matches(Regex("[\\w-]{11}"))) {
                ids.add(src)
                continue
            }
            parseYtId(src)?.let(ids::add)
        }
        // The bare trailer field gets the same two checks and is appended last.
        meta.trailer?.let { trailer ->
            if (trailer.matches(Regex("[\\w-]{11}"))) {
                ids.add(trailer)
            } else {
                parseYtId(trailer)?.let(ids::add)
            }
        }
        return ids.distinct()
    }

    /**
     * Extracts the stream for the candidate at trailerCandidateIndex; together with
     * advanceTrailerCandidate it forms the loop that walks through the candidates.
     */
    private fun extractCurrentCandidate() {
        val current = _state.value
        val candidates = current.trailerCandidates
        // An index past the end of the list means there is nothing to extract, and the running job
        // is left alone.
        val videoId = candidates.getOrNull(current.trailerCandidateIndex) ?: return
        // Cancelling first keeps an older extraction from overwriting the URLs of the candidate
        // now being tried.
        candidateExtractionJob?.cancel()
        candidateExtractionJob = viewModelScope.launch {
            // Success fills both URLs for the current index; failure waits half a second, then
            // advanceTrailerCandidate moves the index and calls back in here, so candidates are
            // tried in sequence until one works or the list runs out.
            when (val result = trailerExtractor.extractStreamUrl(videoId)) {
                is ExtractResult.Success -> {
                    _state.update {
                        it.copy(
                            trailerStreamUrl = result.videoUrl,
                            trailerAudioUrl = result.audioUrl,
                        )
                    }
                }
                is ExtractResult.Failure -> {
                    delay(500)
                    advanceTrailerCandidate()
                }
            }
        }
    }

    private suspend fun fetchAllTmdbTrailerIds(meta: MetaFull): List<String> {
        // Resolves the IMDb id to a TMDB id of the matching kind, then asks for videos in the TMDB
        // language that TrailerRanking picks for the content language.
        return try {
            val findResponse = tmdbService.findByExternalId(meta.id)
            val tmdbId = if (meta.type == "series")
                findResponse.tvResults.firstOrNull()?.id
            else
                findResponse.movieResults.firstOrNull()?.id
            // No TMDB match means no TMDB candidates; resolveTrailerVideoId still uses the YouTube
            // ids from the meta.
            if (tmdbId == null) return emptyList()

            val language = appPreferences.contentLanguage.first()
            val tmdbLang = TrailerRanking.tmdbLanguage(language)
            val includeLangs = TrailerRanking.includeVideoLanguages(language)
            val videosResponse = if (meta.type == "series")
                tmdbService.getTvVideos(tmdbId, tmdbLang, includeLangs)
            else
                tmdbService.getMovieVideos(tmdbId, tmdbLang, includeLangs)

            // Only YouTube entries of type Trailer are kept; TrailerRanking orders them and their
            // keys are returned as YouTube ids. Any failure above yields an empty list.
            videosResponse.results
                .filter { it.site == "YouTube" && it.type == "Trailer" }
                .let { TrailerRanking.rank(it, language) }
                .map { it.key }
        } catch (_: Exception) {
            emptyList()
        }
    }

    // Looks the title up on TMDB by its IMDb id and maps the recommendations back to
    // previews; falls back to a Cinemeta genre search when that yields nothing.
    private suspend fun fetchMoreLikeThis(meta: MetaFull): List<MetaPreview> {
        // Any type other than series is treated as a movie, both for the TMDB lookup and for the
        // previews built from it.
        val isMovie = meta.type != "series"
        // Only ids with the tt prefix can be looked up on TMDB; other ids go straight to the
        // Cinemeta fallback.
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
                    // Adult recommendations stay only when ContentPolicy.adultAllowed is true; at
                    // most 20 are resolved.
                    val top = response.results
                        .filter { ContentPolicy.adultAllowed || !it.adult }
                        .take(20)
                    if (top.isEmpty()) {
                        SafeLog.d("MoreLikeThis", "TMDB recommendations empty: tmdbId=$tmdbId (${meta.name})")
                    } else {
                        // Each recommendation needs its own external-ids call, so they all run
                        // concurrently inside coroutineScope; awaitAll keeps TMDB's order and
                        // unresolved items are dropped.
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
        // Reached for non-IMDb ids, for no TMDB match, for no recommendations, when none resolve
        // to an IMDb id, and on any TMDB failure.
        return cinemetaGenreFallback(meta)
    }

    private suspend fun filterKidSafeByRating(items: List<MetaPreview>, band: KidsBand): List<MetaPreview> =
        coroutineScope {
            // Ratings are checked concurrently; items keep their order, and any item that fails
            // the check is removed, including one whose lookup throws.
            items.map { item -> async { item.takeIf { isKidSafe(it, band) } } }
                .awaitAll()
                .filterNotNull()
        }

    /**
     * ISO-8601 instant in UTC, ending in Z, used as the watched timestamp for local storage and
     * for Trakt.
     */
    private fun isoNow(): String = Instant.now().toString()

    internal fun langCodeToDisplay(lang: String): String {
        // Keys are two-letter ISO 639-1 and three-letter ISO 639-2 codes, and both forms map to
        // the same English name. The map is built anew on every call.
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
        // Lookup ignores case: ENG and eng both find English, which LanguageNames then turns into
        // the display name.
        val english = names[lang.lowercase(Locale.ROOT)]
        if (english != null) {
            LanguageNames.ofEnglishName(english)?.let { return it }
        }
        // Unknown codes, and English names that LanguageNames cannot map, come back upper-cased,
        // e.g. xx becomes XX; openAudioSubtitles relies on this to drop tokens that are not
        // languages.
        return lang.uppercase(Locale.ROOT)
    }

    private fun loadCredit(type: String, id: String) {
        // Reads the enabled addons once rather than following the flow.
        viewModelScope.launch {
            val addons = profileScopedAddons.enabledFlow().first()
            // Addons whose stored manifest JSON fails to parse are skipped; the rest are paired
            // with their manifest URL for fetchAddonCredit.
            val manifests = addons.mapNotNull { entity ->
                runCatching { gson.fromJson(entity.manifestJson, AddonManifest::class.java) }
                    .getOrNull()
                    ?.let { manifest -> entity.manifestUrl to manifest }
            }
            val credit = fetchAddonCredit(service, manifests, type, id)
            // Ignore the result if the user has moved on to another title meanwhile.
            if (contentId == id) {
                _state.update { it.copy(creditLine = credit) }
            }
        }
    }

    fun resolveTrailerVideoId(meta: MetaFull) {
        // Cancels both trailer jobs and clears all candidates and URLs first, so results from a
        // previous title or attempt cannot land after the reset; trailerFullscreen and
        // trailerShowWhenReady are left untouched.
        trailerExtractionJob?.cancel()
        candidateExtractionJob?.cancel()
        _state.update {
            it.copy(
                trailerCandidates = emptyList(),
                trailerCandidateIndex = 0,
                trailerStreamUrl = null,
                trailerAudioUrl = null,
            )
        }
        trailerExtractionJob = viewModelScope.launch {
            // TMDB trailer ids (IMDb ids only) come first, then the YouTube ids found in the meta.
            val ytIds = extractAllYtIds(meta)
            // TMDB is only queried for IMDb ids. distinct keeps the TMDB copy when an id is in
            // both lists, e.g. TMDB [a, b] and meta [b, c] give [a, b, c].
            val tmdbIds = if (meta.id.startsWith("tt")) fetchAllTmdbTrailerIds(meta) else emptyList()
            val uniqueCandidates = (tmdbIds + ytIds).distinct()
            if (uniqueCandidates.isEmpty()) {
                // The toast only shows when the trailer was asked for; a background resolve ends
                // without a message.
                if (_state.value.trailerShowWhenReady) {
                    _state.update { it.copy(trailerShowWhenReady = false) }
                    _toastEvent.tryEmit(UiText(R.string.toast_no_trailer))
                }
                return@launch
            }
            // The index is reset to 0 so extraction starts at the best-ranked candidate.
            _state.update { it.copy(
                trailerCandidates = uniqueCandidates,
                trailerCandidateIndex = 0,
            ) }
            // Try candidates one by one until extraction succeeds.
            extractCurrentCandidate()
        }
    }

    fun retryAddonStreams() {
        // An episode remembered by playEpisodeViaFirstAddon is retried that way; otherwise the
        // last opened or selected chip is reopened. With neither recorded, nothing happens.
        val episode = lastPanelEpisode
        if (episode != null) {
            playEpisodeViaFirstAddon(episode)
            return
        }
        val chip = lastPanelChip
        if (chip != null) {
            openAddonStreams(chip)
        }
    }

    fun selectEpisode(ep: Episode?) {
        // The old position is cleared at once, so the previous episode's resume point is never
        // shown against the new episode while the lookup runs.
        _state.update { it.copy(selectedEpisode = ep, selectedEpisodePosition = null) }
        if (ep != null) {
            viewModelScope.launch {
                // Resolved by the episode's own id, not by the series id.
                val resume: WatchPositionEntity? = resumePositionResolver.resolve(ep.id)
                _state.update { it.copy(selectedEpisodePosition = resume) }
            }
        }
    }

    fun selectSeason(season: Int) {
        // Changing season only applies inside the episodes panel; with any other panel, or none,
        // state is left untouched.
        val panel = _state.value.activePanel
        if (panel is PanelContent.EpisodesPanel) {
            _state.update { it.copy(activePanel = panel.copy(selectedSeason = season)) }
        }
    }

    fun selectStream(stream: StreamObject) {
        // Only records the choice; openAudioSubtitles reads selectedStream to list that stream's
        // languages.
        _state.update { it.copy(selectedStream = stream) }
    }

    fun setAdultMode(value: Boolean) {
        // Not observed; it takes effect on the next autoLaunchInternal call.
        isAdultContent = value
    }

    // Updates the watched set optimistically, then stores the change and syncs it to Trakt.
    fun toggleEpisodeWatched(ep: Episode) {
        // Needs an IMDb id, a signed-in user and an active profile; if any of them is missing, the
        // toggle is ignored without feedback.
        viewModelScope.launch {
            val cid = contentId
            if (!cid.startsWith("tt")) return@launch
            val userId = authRepo.getCurrentUserId() ?: return@launch
            val profileId = appPreferences.activeProfileId.first() ?: return@launch
            val key = EpisodeKey(ep.season, ep.episode)
            // Both the decision and the new set come from the state read here. E.g. marking S2E3
            // when 4 of season 2's 10 episodes are watched adds the key, and that season's
            // progress becomes 5/10.
            val alreadyWatched = _state.value.watchedEpisodes.contains(key)
            val now = isoNow()

            // Optimistic update
            val nextWatched = if (alreadyWatched) _state.value.watchedEpisodes - key else _state.value.watchedEpisodes + key
            _state.update { it.copy(watchedEpisodes = nextWatched, seasonProgress = recomputeSeasonProgress(nextWatched)) }

            // The local record is written first and the Trakt call then mirrors the add or remove;
            // userId is only needed when adding.
            if (!alreadyWatched) {
                traktWatchedRepository.addEpisode(userId, profileId, cid, ep.season, ep.episode, now)
                traktRepository.markEpisodeWatched(cid, ep.season, ep.episode, now)
            } else {
                traktWatchedRepository.removeEpisode(profileId, cid, ep.season, ep.episode)
                traktRepository.unmarkEpisodeWatched(cid, ep.season, ep.episode)
            }
        }
    }

    /**
     * autoLaunchInternal strips a trailing /manifest.json from manifestUrl to get the base for
     * stream URLs. isAdult defaults to false, and the chips built in init do not set it.
     */
    data class AddonChip(
        val id: String,
        val name: String,
        val logo: String?,
        val manifestUrl: String,
        val isAdult: Boolean = false,
    )

    fun toggleMyList(meta: MetaFull) {
        /**
         * Adds or removes according to the current isInMyList, so the same call flips membership
         * each time.
         */
        viewModelScope.launch {
            // Trakt is used only when the active profile has a stored access token; a blank token
            // counts as none.
            val inTrakt = !appPreferences.activeTraktAccessToken.first().isNullOrBlank()
            val profileId = appPreferences.activeProfileId.first()
            val inList = _state.value.isInMyList
            if (!inList) {
                // Genres are joined into one comma-separated string; the id and type come from
                // loadForContent, not from meta.
                myListRepository.add(
                    MyListEntity(
                        id = contentId,
                        type = contentType,
                        name = meta.name,
                        poster = meta.poster,
                        background = meta.background,
                        genres = meta.genres?.joinToString(","),
                        year = meta.year,
                    )
                )
                _state.update { it.copy(isInMyList = true) }
                if (inTrakt) {
                    traktRepository.addToWatchlist(contentType, contentId)
                }
                // Cloud sync runs in a child coroutine only when a user is signed in and a profile
                // is active, so the toggle does not wait for it; adding calls syncMyListEntry,
                // removing calls syncProfileMyList.
                if (authRepo.getCurrentUserId() != null && profileId != null) launch { syncMyListEntry(profileId, meta) }
            } else {
                myListRepository.remove(contentId)
                _state.update { it.copy(isInMyList = false) }
                if (inTrakt) {
                    traktRepository.removeFromWatchlist(contentType, contentId)
                }
                if (authRepo.getCurrentUserId() != null && profileId != null) launch { syncProfileMyList(profileId) }
            }
        }
    }

    fun toggleSeasonWatched(season: Int) {
        viewModelScope.launch {
            // Copied once into a local, and every later step uses this copy even if loadForContent
            // changes the field during the suspensions below.
            val contentId = contentId
            if (!contentId.startsWith("tt")) return@launch
            val userId = authRepo.getCurrentUserId() ?: return@launch
            val profileId = appPreferences.activeProfileId.first() ?: return@launch
            // Needs the episodes panel open, since its allVideos supplies the season's episodes;
            // otherwise nothing happens.
            val panel = _state.value.activePanel as? PanelContent.EpisodesPanel ?: return@launch
            val episodes = panel.allVideos.filter { it.season == season }
            if (episodes.isEmpty()) return@launch

            val progress = _state.value.seasonProgress[season]
            // No progress entry, or any unwatched episode, marks the whole season watched; a
            // complete season is unmarked. E.g. 7/10 marks all ten, 10/10 removes all ten.
            val shouldMarkWatched = progress == null || progress.watched < progress.total
            val episodeNumbers = episodes.map { it.episode }
            val watchedAt = isoNow()

            // Optimistic update
            val newEpisodes = episodes.map { EpisodeKey(it.season, it.episode) }
            val updatedWatched = if (shouldMarkWatched) {
                _state.value.watchedEpisodes + newEpisodes
            } else {
                // Converting to a set removes all of the season's keys in one pass.
                _state.value.watchedEpisodes - newEpisodes.toSet()
            }
            _state.update {
                it.copy(watchedEpisodes = updatedWatched, seasonProgress = recomputeSeasonProgress(updatedWatched))
            }

            // Unmarking clears the season by number locally, while Trakt gets the episode numbers;
            // marking sends the same numbers and one timestamp to both.
            if (!shouldMarkWatched) {
                traktWatchedRepository.removeSeason(profileId, contentId, season)
                traktRepository.unmarkSeasonWatched(contentId, season, episodeNumbers)
            } else {
                traktWatchedRepository.addEpisodes(
                    userId, profileId, contentId, season, episodeNumbers, watchedAt
                )
                traktRepository.markSeasonWatched(contentId, season, episodeNumbers, watchedAt)
            }
        }
    }

    /**
     * Season and episode pair used as the key in watchedEpisodes; data class equality makes set
     * lookups work.
     */
    data class EpisodeKey(val season: Int, val episode: Int)

    /** Which side-panel content is shown */
    sealed class PanelContent {
        /**
         * initialEpisode is the episode number to focus in selectedSeason; openEpisodes passes 0
         * when no focus falls in that season.
         */
        data class EpisodesPanel(
            val seasons: List<Int>, val selectedSeason: Int, val allVideos: List<Episode>,
            val initialEpisode: Int = 0
        ) : PanelContent()
        /**
         * Streams panel for one addon; episode is set when streams for a series episode are
         * requested.
         */
        data class AddonStreams(
            val addonName: String, val addonLogo: String?, val streams: List<StreamObject>,
            val isLoading: Boolean = false, val episode: Episode? = null, val error: String? = null
        ) : PanelContent()
        /**
         * Audio and subtitle languages, already converted to display names.
         */
        data class AudioSubs(val audioLanguages: List<String> = emptyList(), val subtitleLanguages: List<String> = emptyList(), val isLoading: Boolean = false) : PanelContent()
        data class CreditsPanel(val meta: MetaFull) : PanelContent()
        /**
         * Starts with isLoading true and is replaced once fetching and kids filtering have
         * finished.
         */
        data class MoreLikeThis(val items: List<MetaPreview> = emptyList(), val isLoading: Boolean = false) : PanelContent()
    }

    /**
     * Watched episodes out of all listed episodes of one season, e.g. 5 of 10.
     */
    data class SeasonProgress(val watched: Int, val total: Int)

    /**
     * Payload of playEvent; autoLaunchInternal and play only emit when url or infoHash is set, and
     * season and episode are 0 for titles started through autoLaunchStream's defaults.
     */
    data class StreamToPlay(
        val url: String?,
        val infoHash: String?,
        val title: String,
        val poster: String?,
        val season: Int,
        val episode: Int
    )

    /**
     * UI state for the TV detail screen.
     */
    data class TvDetailState(
        // ── Stream addons ─────────────────────────────────────────────────────
        val streamAddons: List<AddonChip> = emptyList(),

        // ── Watch progress ────────────────────────────────────────────────────
        val watchPosition: WatchPositionEntity? = null,
        val watchHistory: WatchHistoryEntity? = null,

        // ── My List ───────────────────────────────────────────────────────────
        val isInMyList: Boolean = false,

        // ── Panel ─────────────────────────────────────────────────────────────
        val activePanel: PanelContent? = null,
        val watchProviders: List<WatchProvider> = emptyList(),

        // ── Episode navigation ────────────────────────────────────────────────
        val selectedEpisode: Episode? = null,
        val selectedEpisodePosition: WatchPositionEntity? = null,

        // ── Stream resolve ────────────────────────────────────────────────────
        val isLoadingStream: Boolean = false,
        val loadingMessage: String? = null,
        val errorMessage: String? = null,
        /** Stream selected for playback. */
        val selectedStream: StreamObject? = null,

        // ── Trailer ───────────────────────────────────────────────────────────
        /** Ordered list of trailer candidates to try. */
        val trailerCandidates: List<String> = emptyList(),
        val trailerCandidateIndex: Int = 0,
        val trailerStreamUrl: String? = null,
        val trailerAudioUrl: String? = null,
        val trailerFullscreen: Boolean = false,
        val trailerShowWhenReady: Boolean = false,

        // ── Info rows (localized) ─────────────────────────────────────────────
        val localizedName: String? = null,
        val localizedOverview: String? = null,
        /** Pre-formatted credit line. */
        val creditLine: String? = null,

        // ── Episode progress ──────────────────────────────────────────────────
        val watchedEpisodes: Set<EpisodeKey> = emptySet(),
        val seasonProgress: Map<Int, SeasonProgress> = emptyMap(),

        // ── Cast ──────────────────────────────────────────────────────────────
        val cast: List<TmdbCastMember> = emptyList(),

        // ── Meta ──────────────────────────────────────────────────────────────
        val isLoading: Boolean = true,
        val error: String? = null,
        val id: String = "",
        val type: String = ""
    ) {
        // The candidate being tried; null when there are no candidates or the index has run past
        // the end.
        val trailerVideoId: String? get() = trailerCandidates.getOrNull(trailerCandidateIndex)
    }

    // ── Loading a title ───────────────────────────────────────────────────────

    fun loadForContent(type: String, id: String) {
        // Set before anything is launched, so the stale check in loadCredit compares against the
        // new id.
        contentType = type
        contentId = id
        // Transient state of the previous title must not carry over.
        _state.update {
            // Cast, localized text, watched episodes, season progress and trailer state are not
            // reset here.
            it.copy(
                activePanel = null, selectedEpisode = null, selectedEpisodePosition = null, watchHistory = null,
                watchPosition = null, creditLine = null, watchProviders = emptyList(), id = id, type = type,
            )
        }
        // Cancelling the previous collector stops the last title's history updates from
        // overwriting this title's.
        watchHistoryJob?.cancel()
        watchHistoryJob = viewModelScope.launch {
            watchHistoryRepository.getLatestOfTitleFlow(id).collect { entry -> _state.update { it.copy(watchHistory = entry) } }
        }
        // Resume position and My List membership.
        viewModelScope.launch {
            // isLoading turns false only once both the resume position and My List membership are
            // known; the resolver is told whether the title is a movie.
            val position = resumePositionResolver.resolve(id, isMovie = type == "movie")
            val inList = myListRepository.getById(id) != null
            _state.update { it.copy(watchPosition = position, isInMyList = inList, isLoading = false) }
        }
        // Only fetch streaming providers for IMDb IDs
        if (id.startsWith("tt")) {
            viewModelScope.launch { loadWatchProviders(id, type) }
        }
        // The credit line is loaded for every id, IMDb or not.
        loadCredit(type, id)
    }

    // ── Watch providers, cast and localized text ──────────────────────────────

    fun clearProviderCache() {
        // Clears the TMDB-derived caches so the next loadWatchProviders fetches everything again;
        // cachedAllVideos is not affected.
        providerCache.clear()
        tmdbIdCache.clear()
        castCache.clear()
    }

    private suspend fun loadLocalizedText(tmdbId: Int, type: String) {
        // The language is read when the call starts; a later change of profile language does not
        // refetch on its own.
        val lang = activeProfileLanguage.currentTmdbLanguage.value
        try {
            if (type == "series") {
                val d = tmdbService.getTvDetails(tmdbId, lang)
                _state.update { current ->
                    current.copy(
                        localizedName = d.name.takeIf { it.isNotBlank() },
                        localizedOverview = d.overview?.takeIf { it.isNotBlank() },
                    )
                }
            } else {
                val d = tmdbService.getMovieDetails(tmdbId, lang)
                _state.update { current ->
                    current.copy(
                        localizedName = d.title.takeIf { it.isNotBlank() },
                        localizedOverview = d.overview?.takeIf { it.isNotBlank() },
                    )
                }
            }
        } catch (e: CancellationException) { throw e }
        catch (_: Exception) { /* keep item originals */ }
    }

    private suspend fun loadWatchProviders(imdbId: String, type: String) {
        // With a cached TMDB id the localized text is fetched again on every call, even when
        // providers are cached, so it follows the current profile language.
        tmdbIdCache[imdbId]?.let { cachedId -> loadLocalizedText(cachedId, type) }
        // On a cache hit, providers and any cached cast are applied and the method returns; cast
        // falls back to empty when only providers were cached.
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
            // No TMDB match caches nothing, so a later call repeats the lookup.
            tmdbId ?: return
            tmdbIdCache[imdbId] = tmdbId
            loadLocalizedText(tmdbId, type)
            // Cast failures are handled separately so providers still load. Cast is sorted by its
            // order field ascending and deduplicated by id, keeping the first entry.
            try {
                val creditsResponse = if (type == "series")
                    tmdbService.getTvCredits(tmdbId)
                else
                    tmdbService.getMovieCredits(tmdbId)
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
            // Only the US region is used. Flatrate, then ads, then free offers are merged; entries
            // without a logo are dropped, and the first entry per providerId wins, so a service
            // listed under flatrate and free appears once, from flatrate.
            val us = response.results?.get("US")
            val providers = buildList {
                us?.flatrate?.let { addAll(it) }
                us?.ads?.let { addAll(it) }
                us?.free?.let { addAll(it) }
            }.filter { it.logoPath != null }.distinctBy { it.providerId }.map { p ->
                WatchProvider(p.providerName, "https://image.tmdb.org/t/p/w92${p.logoPath}")
            }
            // Cached only after a full success; an empty list is cached too, so a title with no US
            // offers is not fetched again.
            providerCache[imdbId] = providers
            _state.update { it.copy(watchProviders = providers) }
        } catch (_: Exception) {
        }
    }

    // ── Playing ───────────────────────────────────────────────────────────────

    fun autoLaunchStream(type: String, videoId: String, title: String, poster: String?, season: Int = 0, episode: Int = 0) {
        // Movies and titles without episodes use season and episode 0 by default.
        autoLaunchInternal(type, videoId, title, poster, season, episode)
    }

    fun autoLaunchEpisode(ep: Episode, seriesTitle: String, poster: String?) {
        // The episode's own id is the video id for the stream request, and the series title is
        // passed as the title.
        autoLaunchInternal("series", ep.id, seriesTitle, poster, ep.season, ep.episode)
    }

    /**
     * Continue replays the stream recorded in the history when there is one (the player resumes
     * at the saved position); otherwise the best stream is picked.
     */
    fun play(meta: MetaFull, hasProgress: Boolean) {
        // Replaying needs progress plus a recorded URL or info hash; season and episode come from
        // the history entry, so a series continues with the episode stored there.
        val history = _state.value.watchHistory
        if (hasProgress && history != null && (history.streamUrl != null || history.infoHash != null)) {
            _playEvent.tryEmit(StreamToPlay(history.streamUrl, history.infoHash, meta.name, meta.poster, history.season, history.episode))
            return
        }
        // Otherwise the title's own id goes through the full addon search, with season and episode
        // 0.
        autoLaunchStream(meta.type, meta.id, meta.name, meta.poster)
    }

    fun playFromStart(meta: MetaFull, selectedEpisode: Episode?, isSeries: Boolean) {
        // The saved position is dropped first, so the player starts at zero.
        viewModelScope.launch {
            // Episode precedence: the caller's selection, else, for a series, the history's
            // episode when its season is above 0, looked up in meta.videos; null means the whole
            // title is played.
            val ep = selectedEpisode
                ?: _state.value.watchHistory?.takeIf { isSeries && it.season > 0 }?.let { h ->
                    meta.videos?.firstOrNull { it.season == h.season && it.episode == h.episode }
                }
            // The position to clear is keyed by the episode id for an episode, else by the title
            // id.
            val key = if (ep != null) ep.id else contentId
            // A failed clear is ignored; both positions in state are nulled either way.
            runCatching { resumePositionResolver.clear(key, isMovie = !isSeries) }
            _state.update { it.copy(watchPosition = null, selectedEpisodePosition = null) }
            if (ep != null) autoLaunchEpisode(ep, meta.name, meta.poster)
            else autoLaunchStream(meta.type, meta.id, meta.name, meta.poster)
        }
    }

    // ── Add-on chips and the streams panel ────────────────────────────────────

    fun closePanel() {
        // Only hides the panel; running loads are not cancelled, and openMoreLikeThis or
        // openAudioSubtitles can still set activePanel when they finish.
        _state.update { it.copy(activePanel = null) }
    }

    fun openAddonStreams(chip: AddonChip) {
        // Episode streams are requested only for series, using the selected episode; for a movie,
        // or with no selection, it is null.
        val episode = _state.value.selectedEpisode?.takeIf { contentType == "series" }
        lastPanelChip = chip
        // Clearing lastPanelEpisode makes a later retryAddonStreams reopen this chip rather than
        // an earlier episode.
        lastPanelEpisode = null
        // The panel opens at once in its loading state with no streams, before
        // loadAddonStreamsPanel runs.
        _state.update { it.copy(activePanel = PanelContent.AddonStreams(chip.name, chip.logo, emptyList(), true, episode)) }
        viewModelScope.launch { loadAddonStreamsPanel(chip, episode) }
    }

    fun playEpisodeViaFirstAddon(ep: Episode) {
        // Uses the first chip in the current order; with no enabled addons nothing happens and no
        // panel opens.
        val chip = _state.value.streamAddons.firstOrNull() ?: return
        lastPanelChip = chip
        lastPanelEpisode = ep
        _state.update { it.copy(activePanel = PanelContent.AddonStreams(chip.name, chip.logo, emptyList(), true, ep)) }
        // Delegates to the three-argument playEpisodeViaFirstAddon, passing this view model.
        viewModelScope.launch { playEpisodeViaFirstAddon(chip, ep, this@TvDetailViewModel) }
    }

    fun selectAddon(chip: AddonChip) {
        // Only remembered for retryAddonStreams; it does not open a panel.
        lastPanelChip = chip
    }

    fun moveAddon(chip: AddonChip, direction: Int) = moveAddon(chip.id, direction)

    // Swaps the addon's sort order with its neighbour in the given direction.
    fun moveAddon(id: String, direction: Int) {
        // Swaps the stored sort order with the neighbour; the chip list is not changed here and
        // only shows the swap when enabledFlow emits again. E.g. with chips [A, B, C], moving B by
        // +1 swaps B and C, while moving A by -1 or C by +1 does nothing.
        val current = _state.value.streamAddons
        val srcIdx = current.indexOfFirst { it.id == id }
        if (srcIdx < 0) return
        val dstIdx = srcIdx + direction
        if (dstIdx < 0 || dstIdx >= current.size) return
        viewModelScope.launch { addonRepository.swapSortOrder(id, current[dstIdx].id) }
    }

    fun announceReorderStart(addonName: String) {
        // The addon name is passed as the string's format argument.
        _toastEvent.tryEmit(UiText(R.string.toast_reorder_hint, listOf(addonName)))
    }

    /**
     * Logs the first five stream names of one addon panel load, tagged with [source].
     */
    internal fun logPanelLoad(source: String, chip: AddonChip, streamId: String, streams: List<StreamObject>) {
        // Each label prefers the hinted filename, then the title, then the name, and keeps only
        // its first line, cut to 90 characters, so one panel load stays on one log line.
        val first5 = streams.take(5).map { (it.behaviorHints?.filename ?: it.title ?: it.name ?: "?").lineSequence().first().take(90) }
        SafeLog.i("AddonStreams", "panel[$source] ${chip.name} content=$contentType/$contentId requested=$streamId n=${streams.size} first5=$first5")
    }

    // ── Seasons and episodes ──────────────────────────────────────────────────

    fun openEpisodes(meta: MetaFull) {
        // A missing video list is treated as empty and remembered in cachedAllVideos for later
        // progress updates.
        val allVideos = meta.videos ?: emptyList()
        cachedAllVideos = allVideos
        val seasons = allVideos.map { it.season }.distinct().sorted()
        // Opens on the selected episode's season, else the history's, else the first watched
        // episode's, else the first regular one.
        val focus = _state.value.selectedEpisode?.let { it.season to it.episode }
            ?: _state.value.watchHistory?.takeIf { it.season > 0 && it.episode > 0 }?.let { it.season to it.episode }
            ?: _state.value.watchedEpisodes.sortedWith(compareBy({ it.season }, { it.episode })).firstOrNull()?.let {
                Pair(it.season, it.episode)
            }
        // Example: with seasons [0, 1, 2] and history at S3E5, the focus is S3, which is not
        // listed, so the panel opens on season 1 with focusNum 0. Season 0 is chosen only when it
        // is the sole season, and with no videos the panel opens on 1.
        val targetSeason = focus?.first?.takeIf { it in seasons }
            ?: seasons.firstOrNull { it > 0 } ?: seasons.firstOrNull() ?: 1
        val focusNum = if (focus != null && focus.first == targetSeason) focus.second else 0
        _state.update { it.copy(activePanel = PanelContent.EpisodesPanel(seasons, targetSeason, allVideos, focusNum)) }
        // Watched state loads after the panel is shown; seasonProgress fills in once it returns.
        viewModelScope.launch { loadWatchedState(allVideos) }
    }

    fun refreshWatched() {
        viewModelScope.launch {
            // Prefers the open episodes panel's list, else the one remembered by the last
            // openEpisodes; with neither there is nothing to refresh.
            val allVideos = (_state.value.activePanel as? PanelContent.EpisodesPanel)?.allVideos ?: cachedAllVideos
            if (allVideos.isNotEmpty()) loadWatchedState(allVideos)
        }
    }

    private suspend fun loadWatchedState(allVideos: List<Episode>) {
        // Only IMDb ids are queried, and only with an active profile; otherwise state is
        // unchanged.
        if (!contentId.startsWith("tt")) return
        val profileId = appPreferences.activeProfileId.first() ?: return
        // The repository result replaces watchedEpisodes entirely, including any optimistic
        // changes made before.
        val watched = traktWatchedRepository.getForShow(profileId, contentId).map { EpisodeKey(it.season, it.episode) }.toSet()
        _state.update { it.copy(watchedEpisodes = watched, seasonProgress = progressOf(allVideos, watched)) }
    }

    /**
     * Groups episodes by season and counts watched keys per group, and season 0 gets its own
     * entry; e.g. season 1 with episodes 1–10 and keys (1,2) and (1,5) gives 2/10.
     */
    private fun progressOf(allVideos: List<Episode>, watched: Set<EpisodeKey>): Map<Int, SeasonProgress> =
        allVideos.groupBy { it.season }.mapValues { (_, eps) ->
            SeasonProgress(eps.count { EpisodeKey(it.season, it.episode) in watched }, eps.size)
        }

    private fun recomputeSeasonProgress(watched: Set<EpisodeKey>): Map<Int, SeasonProgress> {
        val videos = (_state.value.activePanel as? PanelContent.EpisodesPanel)?.allVideos ?: cachedAllVideos
        // With no known episode list the previous progress map is kept rather than emptied.
        return if (videos.isEmpty()) _state.value.seasonProgress else progressOf(videos, watched)
    }

    // ── More like this ────────────────────────────────────────────────────────

    fun openMoreLikeThis(meta: MetaFull) {
        // The loading panel is shown first and replaced when the fetch finishes, even if another
        // panel was opened in the meantime.
        _state.update { it.copy(activePanel = PanelContent.MoreLikeThis(isLoading = true)) }
        viewModelScope.launch {
            val items = fetchMoreLikeThis(meta)
            // Kids profiles only get items that pass the rating check for the band read at this
            // moment; other profiles see every item.
            val filtered = if (isKids.value) filterKidSafeByRating(items, kidsBand.value) else items
            _state.update { it.copy(activePanel = PanelContent.MoreLikeThis(filtered, false)) }
        }
    }

    /**
     * A failed rating lookup counts as failing the check.
     */
    private suspend fun isKidSafe(item: MetaPreview, band: KidsBand): Boolean =
        runCatching { contentRatingRepository.isKidSafe(item.id, band) }.getOrDefault(false)

    // Maps a TMDB recommendation back to an IMDb-keyed preview; null when TMDB knows no IMDb id.
    private suspend fun toImdbPreview(item: TmdbDiscoverItem, isMovie: Boolean, meta: MetaFull): MetaPreview? {
        // A failed external-ids call gives null just like a missing IMDb id, so that
        // recommendation is dropped.
        val ids = runCatching {
            if (isMovie) tmdbService.getMovieExternalIds(item.id) else tmdbService.getTvExternalIds(item.id)
        }.getOrNull()
        // Only ids starting with tt are accepted, and a missing title and name also returns null;
        // poster and backdrop paths become TMDB image URLs at widths 342 and 780.
        val imdbId = ids?.imdbId?.takeIf { it.startsWith("tt") } ?: return null
        return MetaPreview(
            id = imdbId,
            type = if (isMovie) "movie" else "series",
            name = item.title ?: item.name ?: return null,
            poster = item.posterPath?.let { "https://image.tmdb.org/t/p/w342$it" },
            background = item.backdropPath?.let { "https://image.tmdb.org/t/p/w780$it" },
            description = item.overview,
        )
    }

    // ── Audio & subtitles, more info ──────────────────────────────────────────

    fun openAudioSubtitles() {
        // The panel shows loading at once, and the final lists replace it in a single update.
        _state.update { it.copy(activePanel = PanelContent.AudioSubs(isLoading = true)) }
        viewModelScope.launch {
            // Only addons whose manifest parses and lists subtitles among its resources are asked;
            // a parse failure counts as no subtitle support.
            val subtitleAddons = profileScopedAddons.enabledForCurrentProfile().filter { addon ->
                runCatching { gson.fromJson(addon.manifestJson, AddonManifest::class.java).resources.any { it == "subtitles" } }
                    .getOrDefault(false)
            }
            // Subtitles are requested for the selected episode when there is one, else for the
            // title.
            val videoId = _state.value.selectedEpisode?.id ?: contentId
            val languages = mutableSetOf<String>()
            // coroutineScope waits for any coroutines started in its block before the lists below
            // are built.
            coroutineScope { collectAudioSubtitles(subtitleAddons, this@TvDetailViewModel, videoId, languages) }
            val stream = _state.value.selectedStream
            stream?.subtitles?.forEach { languages.add(langCodeToDisplay(it.lang)) }
            // Audio languages are read from the stream's name, title and filename: a 2–3 letter
            // token between brackets, parentheses, commas, plus signs, pipes, slashes or spaces
            // goes through langCodeToDisplay, and results still in upper case are dropped. E.g.
            // (ITA) gives the Italian display name, while (HDR) maps to HDR and is removed.
            val audio = stream?.let { s ->
                Regex("""[\[\(,+|/ ]([a-zA-Z]{2,3})[\]\),+|/ ]""")
                    .findAll(listOfNotNull(s.name, s.title, s.behaviorHints?.filename).joinToString(" "))
                    .map { langCodeToDisplay(it.groupValues[1]) }
                    .filter { it.isNotBlank() && it != it.uppercase() }
                    .distinct().toList()
            }.orEmpty()
            // Subtitle names are sorted; audio keeps the order in which it was found in the text.
            _state.update { it.copy(activePanel = PanelContent.AudioSubs(audio, languages.sorted(), false)) }
        }
    }

    /**
     * Alias of openAudioSubtitles.
     */
    fun openAudioSubs() = openAudioSubtitles()

    fun openMoreInfo(meta: MetaFull) {
        // The credits panel is built from the meta already loaded; nothing is fetched.
        _state.update { it.copy(activePanel = PanelContent.CreditsPanel(meta)) }
    }

    /**
     * Alias of openMoreInfo.
     */
    fun openCredits(meta: MetaFull) = openMoreInfo(meta)

    // ── Trailer ───────────────────────────────────────────────────────────────

    fun playTrailer(meta: MetaFull) = launchTrailerFullscreen(meta)

    fun launchTrailerFullscreen(meta: MetaFull) {
        // An already resolved trailer is shown at once; otherwise it shows when extraction ends.
        if (_state.value.trailerStreamUrl != null) {
            _state.update { it.copy(trailerFullscreen = true) }
            return
        }
        _state.update { it.copy(trailerFullscreen = true, trailerShowWhenReady = true) }
        // isActive covers only the candidate-list job, which finishes once the first extraction
        // starts; a call after that restarts resolution from the first candidate.
        if (trailerExtractionJob?.isActive != true) resolveTrailerVideoId(meta)
    }

    fun clearTrailerState() {
        // Both jobs are cancelled and forgotten before state is cleared, so a late extraction
        // result cannot put URLs back.
        trailerExtractionJob?.cancel()
        trailerExtractionJob = null
        candidateExtractionJob?.cancel()
        candidateExtractionJob = null
        _state.update {
            it.copy(
                trailerStreamUrl = null, trailerAudioUrl = null, trailerFullscreen = false,
                trailerShowWhenReady = false, trailerCandidates = emptyList(), trailerCandidateIndex = 0,
            )
        }
    }

    /** Extracts the 11-character YouTube video id from a watch or youtu.be URL. */
    private fun parseYtId(url: String): String? =
        Regex("""(?:youtube\.com/watch\?v=|youtu\.be/)([\w-]{11})""").find(url)?.groupValues?.get(1)

    /**
     * Advances to the next trailer candidate after the current one failed. When all are
     * exhausted the trailer state is reset, a toast shows if it was asked for, and the failure
     * is reported.
     */
    fun advanceTrailerCandidate() {
        val s = _state.value
        // Example: with three candidates, a failure at index 1 moves to 2 and extracts again; a
        // failure at index 2 gives next = 3, which is not below 3, so the list is exhausted.
        val next = s.trailerCandidateIndex + 1
        if (next < s.trailerCandidates.size) {
            // The URLs are cleared so the failed candidate's stream is not shown while the next
            // one extracts.
            _state.update { it.copy(trailerCandidateIndex = next, trailerStreamUrl = null, trailerAudioUrl = null) }
            extractCurrentCandidate()
            return
        }
        // Read from the snapshot taken before the reset below: the last candidate tried, and
        // whether the trailer had been asked for.
        val ytIdOnExhaustion = s.trailerCandidates.getOrNull(s.trailerCandidateIndex)
        val showToast = s.trailerFullscreen || s.trailerShowWhenReady
        _state.update {
            it.copy(
                trailerCandidates = emptyList(), trailerCandidateIndex = 0, trailerStreamUrl = null,
                trailerAudioUrl = null, trailerShowWhenReady = false, trailerFullscreen = false,
            )
        }
        if (showToast) _toastEvent.tryEmit(UiText(R.string.toast_no_trailer))
        viewModelScope.launch {
            // The report names the first candidate as youtubeId and the last one tried as ytUrl,
            // and puts the content id in tmdbId only when it has the tt prefix; a failed profile
            // lookup becomes null.
            trailerFailureRepository.log(
                platform = "tv",
                profileId = runCatching { appPreferences.activeProfileId.first() }.getOrNull(),
                youtubeId = s.trailerCandidates.firstOrNull(),
                tmdbId = contentId.takeIf { it.startsWith("tt") },
                ytUrl = ytIdOnExhaustion,
                failureCode = "ALL_CANDIDATES_FAILED",
                errorMessage = null,
                country = Locale.getDefault().country.takeIf { it.isNotBlank() },
                appVersion = "1.3.3",
                device = "${Build.MANUFACTURER} ${Build.MODEL}",
            )
        }
    }

    // ── My List sync ──────────────────────────────────────────────────────────

    private suspend fun syncMyListEntry(profileId: String, meta: MetaFull) = pushToMyList(this, profileId, meta)

    /**
     * Both sync helpers pass this view model and the profile id to the top-level My List
     * functions; toggleMyList runs them in child coroutines.
     */
    private suspend fun syncProfileMyList(profileId: String) = removeFromMyList(this, profileId)
}
