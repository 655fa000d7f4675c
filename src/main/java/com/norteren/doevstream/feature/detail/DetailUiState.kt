package com.norteren.doevstream.feature.detail

import com.norteren.doevstream.core.network.model.MetaFull

/**
 * Defaults describe the first screen: meta is null while loading is already true, and
 * streams are not loading yet. selectedSeason starts at 1 whatever seasons exist. All fields are
 * vals, so a change means a copy() of the whole state.
 */
data class DetailUiState(
    val meta: MetaFull?             = null,
    val streamGroups: List<StreamGroup> = emptyList(),
    val loading: Boolean      = true,
    val streamsLoading: Boolean   = false,
    val error: String?              = null,
    val isInMyList: Boolean         = false,
    val selectedSeason: Int         = 1,
    // Trailer video id — null means not searched yet or not found
    val trailerYouTubeId: String?     = null,
    // Ordered candidate trailer ids for this title.
    val trailerYouTubeIds: List<String> = emptyList(),
    val trailerError: String?       = null,
    val isSearchingTrailer: Boolean = false,
    // Localized display fields; null = UI falls back to the raw field.
    val localizedName: String?      = null,
    val localizedOverview: String?  = null,
    // Credit line formatted for the current locale; null when none is available.
    val creditLine: String?         = null,
    // Localized genre labels for the current locale.
    val localizedGenres: List<String> = emptyList(),
    // Backdrop image URLs.
    val backdrops: List<String>    = emptyList(),
    // Episodes that have been watched
    val watchedEpisodes: Set<EpisodeKey> = emptySet(),
    // Progress per season number
    val watchedProgress: Map<Int, SeasonProgress> = emptyMap(),
)
