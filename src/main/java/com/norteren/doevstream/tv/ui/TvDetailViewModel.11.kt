package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.database.entity.WatchPositionEntity
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.model.StreamObject
import com.norteren.doevstream.core.network.model.TmdbCastMember
import com.norteren.doevstream.core.network.model.WatchProvider
import androidx.lifecycle.ViewModel

class TvDetailViewModel : ViewModel() {

    /**
     * Every field has a default, so TvDetailState() is the state before anything loads. The
     * selected trailer id is derived from the candidate list and index, not stored.
     */
    data class TvDetailState(
        val streamAddons: List<AddonChip> = emptyList(),
        val watchPosition: WatchPositionEntity? = null,
        val watchHistory: WatchHistoryEntity? = null,
        val isInMyList: Boolean = false,
        val activePanel: PanelContent? = null,
        val watchProviders: List<WatchProvider> = emptyList(),
        val selectedEpisode: Episode? = null,
        val selectedEpisodePosition: WatchPositionEntity? = null,
        val isLoadingStream: Boolean = false,
        val selectedStream: StreamObject? = null,
        val trailerCandidates: List<String> = emptyList(),
        val trailerCandidateIndex: Int = 0,
        val trailerStreamUrl: String? = null,
        val trailerAudioUrl: String? = null,
        val trailerFullscreen: Boolean = false,
        val trailerShowWhenReady: Boolean = false,
        val localizedName: String? = null,
        val localizedOverview: String? = null,
        val creditLine: String? = null,
        val watchedEpisodes: Set<EpisodeKey> = emptySet(),
        val seasonProgress: Map<Int, SeasonProgress> = emptyMap(),
        val cast: List<TmdbCastMember> = emptyList(),
    ) {
        /**
         * Null rather than an exception when trailerCandidates is empty or trailerCandidateIndex
         * is past the end, so index 3 over three candidates reads as no trailer.
         */
        val trailerVideoId: String? get() = trailerCandidates.getOrNull(trailerCandidateIndex)
    }
}
