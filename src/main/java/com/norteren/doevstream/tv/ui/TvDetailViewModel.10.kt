package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.entity.WatchPositionEntity
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.MetaPreview
import com.norteren.doevstream.core.network.model.StreamObject
import com.norteren.doevstream.core.network.model.TmdbCastMember
import com.norteren.doevstream.core.network.model.WatchProvider
import androidx.lifecycle.ViewModel

/**
 * Holds the screen's state types; a null activePanel in TvDetailState means no side panel is
 * shown.
 */
class TvDetailViewModel : ViewModel() {

    /**
     * Value equality lets the watchedEpisodes set be checked with a fresh key built from season
     * and episode numbers.
     */
    data class EpisodeKey(val season: Int, val episode: Int)

    /** Which side-panel content is shown */
    sealed class PanelContent {
        data class EpisodesPanel(
            val seasons: List<Int>, val selectedSeason: Int, val allVideos: List<Episode>,
            val initialEpisode: Int = 0
        ) : PanelContent()
        /**
         * isLoading, currentEpisode and error default to false and null, so a panel built with
         * only name, logo and streams is treated as finished with no episode attached.
         */
        data class AddonStreams(
            val addonName: String, val addonLogo: String?, val streams: List<StreamObject>,
            val isLoading: Boolean = false, val currentEpisode: Episode? = null, val error: String? = null
        ) : PanelContent()
        /**
         * Both language lists start empty, so the panel can open with isLoading set before any
         * languages are known.
         */
        data class AudioSubs(val audioLanguages: List<String> = emptyList(), val subtitleLanguages: List<String> = emptyList(), val isLoading: Boolean = false) : PanelContent()
        /**
         * Carries the whole MetaFull rather than a copied field list.
         */
        data class CreditsPanel(val meta: MetaFull) : PanelContent()
        /**
         * Like AudioSubs, this can be shown empty while isLoading is true.
         */
        data class MoreLikeThis(val items: List<MetaPreview> = emptyList(), val isLoading: Boolean = false) : PanelContent()
    }

    /**
     * Stored in seasonProgress keyed by season number.
     */
    data class SeasonProgress(val watched: Int, val total: Int)

    /**
     * url and infoHash are both nullable, but season and episode are plain Ints, so a caller must
     * always pass some number for them.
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
    )
}
