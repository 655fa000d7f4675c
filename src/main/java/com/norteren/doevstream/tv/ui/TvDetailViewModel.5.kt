/*
 * Holds the TV detail screen's state in one StateFlow that every method reads and rewrites through
 * copy-based updates. Watched episodes come from the repository keyed by the active profile, and
 * are folded into per-season progress counts for the episode list. Helpers pick the series episode
 * a panel should start on and pull audio languages out of stream text. The trailer code walks a
 * list of candidate URLs one at a time; when none is left it clears the trailer fields, may emit a
 * toast and reports the failure. Methods here depend on contentType and contentId; while both are
 * empty, the series check and the "tt" check fail.
 */
package com.norteren.doevstream.tv.ui

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norteren.doevstream.core.database.datastore.AppPreferences
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.model.StreamObject
import com.norteren.doevstream.core.supabase.TrailerFailureRepository
import com.norteren.doevstream.core.supabase.TraktWatchedRepository
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.util.LanguageNames
import com.norteren.doevstream.core.ui.util.UiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * State lives in _state; the private fields below (contentType, contentId, cachedAllVideos) are
 * read by the helpers but not written in this class body.
 */
@HiltViewModel
class TvDetailViewModel @Inject constructor(
    private val appPreferences: AppPreferences,
    private val traktWatchedRepository: TraktWatchedRepository,
    private val trailerFailureRepository: TrailerFailureRepository,
) : ViewModel() {

    // ── Episode data classes ──────────────────────────────────────────────────

    data class EpisodeKey(val season: Int, val episode: Int)

    // ── Addon chip ────────────────────────────────────────────────────────────

    data class AddonChip(
        val transportUrl: String,
        val name: String,
        val iconUrl: String?,
        /** Set on ad-hoc "no data" chips; null otherwise. */
        val unavailableReason: Int? = null,
    )

    // ── Source banner (persistent user-facing notice in Detail) ───────────────

    class SourceBanner(val message: UiText)

    // ── Panel content ─────────────────────────────────────────────────────────

    abstract class PanelContent {
        /**
         * Stream list for one addon; addonKey ties the list to the chip that produced it.
         */
        class StreamsPanel(
            val movieTitle: String,
            val streams: List<StreamObject>,
            val isLoading: Boolean,
            val filterQuery: String = "",
            val selectedFilter: StreamFilter = StreamFilter.ALL,
            val selectedFetchLimit: FetchLimit = FetchLimit.TOP,
            /** Stable addon key of the active chip. */
            val addonKey: String = "",
        ) : PanelContent()

        /**
         * Its allVideos is the list recomputeSeasonProgress counts against, not cachedAllVideos.
         */
        class EpisodesPanel(
            val seriesTitle: String,
            val allVideos: List<Episode>,
        ) : PanelContent()

        /**
         * Like StreamsPanel but carries a FullSwitchState and has no addonKey.
         */
        class SourcesPanel(
            val switchState: FullSwitchState,
            val movieTitle: String,
            val streams: List<StreamObject>,
            val isLoadingSources: Boolean,
            val filterQuery: String = "",
            val selectedFilter: StreamFilter = StreamFilter.ALL,
            val selectedFetchLimit: FetchLimit = FetchLimit.TOP,
        ) : PanelContent()
    }

    // ── State ─────────────────────────────────────────────────────────────────

    data class TvDetailState(
        val item: CatalogItem?,
        val seasonProgress: Map<Int, SeasonProgress> = emptyMap(),
        val castList: List<CastMember> = emptyList(),
        val trailerYoutubeId: String? = null,
        val meta: Meta? = null,
        val watchHistory: WatchHistoryEntity? = null,
        val activePanel: PanelContent? = null,
        val isLoading: Boolean = true,
        /** Chips for the free-form (addons / sources) catalog picker. */
        val availableAddons: List<AddonChip> = emptyList(),
        /** Chips for the wizard (sources) picker mode. */
        val sourceChips: List<AddonChip> = emptyList(),
        /** Full series video list — kept for in-Detail season switching. */
        val allVideos: List<Episode> = emptyList(),
        /** Id of the episode the detail hero is showing. */
        val selectedEpisodeId: String? = null,
        /** Episode the detail hero is showing. */
        val selectedEpisode: Episode? = null,
        val watchedEpisodes: Set<EpisodeKey> = emptySet(),
        /** Persistent description of a source problem. */
        val sourceBanner: SourceBanner? = null,
        // ── Overlay trailer ────────────────────────────────────────────────────
        val resolvedTrailerUrl: String? = null,
        val useExpandedLayout: Boolean = false,
        val trailerShowWhenReady: Boolean = false,
        val trailerFullscreen: Boolean = false,
        val trailerCandidates: List<String> = emptyList(),
        val trailerCandidateIndex: Int = 0,
    )

    /**
     * Per-season counts shown in the episode list; watched never exceeds total because both count
     * the same episode list.
     */
    class SeasonProgress(val watched: Int, val total: Int)

    /**
     * Compared against "series" in panelEpisode; the empty default makes panelEpisode return null.
     */
    private var contentType: String = ""
    /**
     * Ids starting with "tt" enable watched-state loading and fill tmdbId in trailer failure
     * reports.
     */
    private var contentId: String = ""

    /**
     * Starts with no item and isLoading true from the TvDetailState defaults.
     */
    private val _state = MutableStateFlow(TvDetailState(item = null))
    val state: StateFlow<TvDetailState> = _state.asStateFlow()
    /**
     * Buffered so trySend in advanceTrailerCandidate never suspends; once the buffer is full,
     * trySend fails and that toast is lost.
     */
    private val _toastEvent = Channel<UiText>(Channel.BUFFERED)
    /**
     * Series video list that panelEpisode searches for history and fallback episodes.
     */
    private var cachedAllVideos: List<Episode> = emptyList()

    /**
     * Runs only for "tt" ids with an active profile; otherwise watchedEpisodes and seasonProgress
     * keep their previous values.
     */
    private suspend fun loadWatchedState(allVideos: List<Episode>) {
        if (!contentId.startsWith("tt")) return
        val profileId = appPreferences.activeProfileId.first() ?: return
        // Rows missing a season or an episode number are dropped rather than matched.
        val watched = traktWatchedRepository
            .getForShow(profileId, contentId)
            .mapNotNull { row -> EpisodeKey(row.season ?: return@mapNotNull null, row.episode ?: return@mapNotNull null) }
            .toSet()
        // Every season in allVideos gets an entry, specials included; e.g. season 1 with 10
        // episodes, 3 of them in watched, gives SeasonProgress(3, 10).
        val progressBySeason = allVideos
            .groupBy { it.season }
            .mapValues { (_, episodes) ->
                SeasonProgress(
                    watched = episodes.count { EpisodeKey(it.season, it.episode) in watched },
                    total = episodes.size,
                )
            }
        // Both fields change in one update so observers never see new watched keys with stale
        // counts.
        _state.update { it.copy(watchedEpisodes = watched, seasonProgress = progressBySeason) }
    }

    /**
     * Logs the first five stream names (first line, max 90 chars) of one addon
     * panel load, tagged with [source]. Pure observation -- no behavior change.
     */
    private fun logPanelLoad(source: String, chip: AddonChip, streamId: String, streams: List<StreamObject>) {
        // Label falls back from filename to title to name to "?", then keeps only its first line
        // cut to 90 characters.
        val first5 = streams.take(5).map { (it.behaviorHints?.filename ?: it.title ?: it.name ?: "?").lineSequence().first().take(90) }
        SafeLog.i("AddonStreams", "panel[$source] ${chip.name} content=$contentType/$contentId selectedEpisode=${_state.value.selectedEpisode?.id ?: "none"} requested=$streamId n=${streams.size} first5=$first5")
    }

    // ── Episode panel ─────────────────────────────────────────────────────────

    /**
     * Episode the panel should start on for a series: the selected episode, else the
     * watch-history episode, else the earliest regular (season > 0) episode.
     */
    private fun panelEpisode(): Episode? {
        // Movies and other types never get a starting episode.
        if (contentType != "series") return null
        val s = _state.value
        // A selected episode wins outright, even when it is a special in season 0.
        s.selectedEpisode?.let { return it }
        // Season 0 entries are excluded from both the history match and the fallback.
        val regular = cachedAllVideos.filter { it.season > 0 }
        // History counts only if both numbers are positive and that exact episode is in the
        // regular list; otherwise it falls through.
        s.watchHistory
            ?.takeIf { it.season > 0 && it.episode > 0 }
            ?.let { history ->
                regular.firstOrNull { it.season == history.season && it.episode == history.episode }
                    ?.let { return it }
            }
        // Earliest by season, then episode: S1E2 beats S2E1. Returns null when there are no
        // regular episodes.
        return regular.minWithOrNull(compareBy({ it.season }, { it.episode }))
    }

    // ── Trailer overlay (Detail hero) ─────────────────────────────────────────

    /** Extracts the 11-character YouTube video id from a watch or youtu.be URL. */
    private fun parseYtId(url: String): String? =
        Regex("""(?:youtube\.com/watch\?v=|youtu\.be/)([\w-]{11})""")
            .find(url)?.groupValues?.get(1)

    /**
     * Matches two- and three-letter codes ignoring case; anything else is returned with its first
     * character uppercased, e.g. "abc" becomes "Abc".
     */
    private fun langCodeToDisplay(lang: String): String = when (lang.lowercase()) {
        "en", "eng" -> "English"; "ja", "jp", "jpn" -> "Japanese"
        "ko", "kor" -> "Korean"; "zh", "chi", "zho" -> "Chinese"
        "fr", "fra", "fre" -> "French"; "de", "deu", "ger" -> "German"
        "es", "spa" -> "Spanish"; "pt", "por" -> "Portuguese"
        "it", "ita" -> "Italian"; "ru", "rus" -> "Russian"
        "ar", "ara" -> "Arabic"; "hi", "hin" -> "Hindi"
        "nl", "nld", "dut" -> "Dutch"; "sv", "swe" -> "Swedish"
        "no", "nor" -> "Norwegian"; "da", "dan" -> "Danish"
        "fi", "fin" -> "Finnish"; "pl", "pol" -> "Polish"
        "tr", "tur" -> "Turkish"; "he", "heb" -> "Hebrew"
        "th", "tha" -> "Thai"; "vi", "vie" -> "Vietnamese"
        "id", "ind" -> "Indonesian"; "cs", "ces", "cze" -> "Czech"
        "hu", "hun" -> "Hungarian"; "ro", "ron", "rum" -> "Romanian"
        "bg", "bul" -> "Bulgarian"; "hr", "hrv" -> "Croatian"
        "sr", "srp" -> "Serbian"; "uk", "ukr" -> "Ukrainian"
        "fa", "fas", "per" -> "Persian"
        else -> lang.replaceFirstChar { it.uppercase() }
    }

    /**
     * Collects languages in first-seen order with no duplicates; blank text gives an empty list.
     */
    private fun parseAudioLanguages(text: String): List<String> {
        if (text.isBlank()) return emptyList()
        val lower = text.lowercase()
        val langs = mutableListOf<String>()
        // A code counts only when a delimiter sits on each side, e.g. "[ENG]" or "/ja/" maps
        // through langCodeToDisplay to English or Japanese.
        val brackets = Regex("""[\[\(,+|/]([a-zA-Z]{2,3})[\]\),+|/]""").findAll(text)
        brackets.forEach { m ->
            val mapped = langCodeToDisplay(m.groupValues[1])
            if (mapped !in langs) langs.add(mapped)
        }
        // Keywords are matched as lowercase substrings, so "dual" also fires inside "dual audio";
        // both map to the same name, so the duplicate check keeps one.
        val nameMap = mapOf(
            "english" to "English", "spanish" to "Spanish", "español" to "Spanish",
            "french" to "French", "français" to "French",
            "german" to "German", "deutsch" to "German",
            "portuguese" to "Portuguese", "português" to "Portuguese",
            "italian" to "Italian", "italiano" to "Italian",
            "japanese" to "Japanese", "korean" to "Korean",
            "chinese" to "Chinese", "mandarin" to "Chinese",
            "arabic" to "Arabic", "russian" to "Russian",
            "hindi" to "Hindi", "dutch" to "Dutch",
            "swedish" to "Swedish", "norwegian" to "Norwegian",
            "danish" to "Danish", "finnish" to "Finnish",
            "polish" to "Polish", "turkish" to "Turkish",
            "hebrew" to "Hebrew", "thai" to "Thai",
            "vietnamese" to "Vietnamese", "indonesian" to "Indonesian",
            "czech" to "Czech", "hungarian" to "Hungarian",
            "romanian" to "Romanian", "bulgarian" to "Bulgarian",
            "croatian" to "Croatian", "serbian" to "Serbian",
            "ukrainian" to "Ukrainian", "persian" to "Persian",
            "dual audio" to "Dual Audio", "dual" to "Dual Audio", "multi" to "Multi-Audio",
        )
        // Keyword hits are converted with LanguageNames.ofEnglishName and are added only if that
        // result is not already present.
        nameMap.forEach { (kw, full) ->
            val display = LanguageNames.ofEnglishName(full)
            if (lower.contains(kw) && display !in langs) langs.add(display)
        }
        return langs
    }

    /**
     * Without an open EpisodesPanel the current seasonProgress is returned unchanged, so a watched
     * change made then leaves counts as they were.
     */
    private fun recomputeSeasonProgress(watched: Set<EpisodeKey>): Map<Int, SeasonProgress> {
        val panel = _state.value.activePanel as? PanelContent.EpisodesPanel
            ?: return _state.value.seasonProgress
        return panel.allVideos.groupBy { it.season }.mapValues { (_, eps) ->
            SeasonProgress(
                watched = eps.count { EpisodeKey(it.season, it.episode) in watched },
                total = eps.size,
            )
        }
    }

    /**
     * Advances to the next trailer candidate after the current one failed.
     * When all candidates are exhausted, the trailer state is reset, a toast is
     * shown if the trailer had been requested, and the failure is reported.
     */
    fun advanceTrailerCandidate() {
        // One snapshot is read so the index, list and intent flags below all come from the same
        // state.
        val s = _state.value
        val next = s.trailerCandidateIndex + 1
        // With three candidates at index 0, next is 1 and the next one is tried; at index 2, next
        // is 3 and the list is exhausted.
        if (next < s.trailerCandidates.size) {
            // Clearing the resolved URL and id first keeps the failed trailer from showing while
            // extractCurrentCandidate handles the new index.
            _state.update { it.copy(trailerCandidateIndex = next, resolvedTrailerUrl = null, trailerYoutubeId = null) }
            extractCurrentCandidate()
        } else {
            // Read from the snapshot because the update below empties the list; null when the list
            // was already empty.
            val ytIdOnExhaustion = s.trailerCandidates.getOrNull(s.trailerCandidateIndex)
            // Show the all-candidates-failed toast only when the deferred intent was active
            val showToast = s.trailerFullscreen || s.trailerShowWhenReady
            // Full reset: a later request starts from index 0 with no pending show or fullscreen
            // intent.
            _state.update {
                it.copy(
                    trailerCandidates = emptyList(),
                    trailerCandidateIndex = 0,
                    resolvedTrailerUrl = null,
                    trailerYoutubeId = null,
                    trailerShowWhenReady = false,
                    trailerFullscreen = false,
                )
            }
            // Toast fires only if the user had asked to watch; background preloads fail silently.
            if (showToast) _toastEvent.trySend(UiText(R.string.toast_no_trailer))
            // Report that every candidate failed; the profile id is optional.
            viewModelScope.launch {
                // Profile lookup errors become null instead of cancelling the report; tmdbId is
                // sent only for "tt" ids and country only when the locale has one.
                trailerFailureRepository.log(
                    platform     = "tv",
                    profileId    = runCatching { appPreferences.activeProfileId.first() }.getOrNull(),
                    youtubeId    = null,
                    tmdbId       = contentId.takeIf { it.startsWith("tt") },
                    ytUrl        = ytIdOnExhaustion,
                    failureCode  = "ALL_CANDIDATES_FAILED",
                    errorMessage = null,
                    country      = Locale.getDefault().country.takeIf { it.isNotBlank() },
                    appVersion   = "1.3.3",
                    device       = "${Build.MANUFACTURER} ${Build.MODEL}",
                )
            }
        }
    }
}
