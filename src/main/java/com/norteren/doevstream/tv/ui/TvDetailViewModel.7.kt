package com.norteren.doevstream.tv.ui

import com.norteren.doevstream.core.database.profile.ProfileScopedAddons
import com.norteren.doevstream.core.network.KidsBand
import com.norteren.doevstream.core.network.model.AddonManifest
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.model.MetaFull
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

class TvDetailViewModel @Inject constructor(
    private val contentRepo: ContentRepository,
    private val addonRepo: AddonRepository,
    private val profileScopedAddons: ProfileScopedAddons,
    private val watchHistoryDao: WatchHistoryDao,
    private val watchProgressDao: com.norteren.doevstream.core.database.dao.WatchProgressDao,
    private val watchedEpisodeDao: com.norteren.doevstream.core.database.dao.WatchedEpisodeDao,
    private val profileManager: ProfileManager,
    private val settings: SettingsDataStore,
    private val kidFilter: KidContentFilter,
    private val gson: Gson,
    private val ageVerificationSignal: AgeVerificationSignal
) : ViewModel() {

    private val isKids: StateFlow<Boolean>
    private val kidsBand: StateFlow<KidsBand>

    private val _state = MutableStateFlow(TvDetailState())
    val state: StateFlow<TvDetailState> = _state.asStateFlow()
    var contentId: String = ""

    fun openAudioSubs() {
        _state.update { it.copy(activePanel = PanelContent.AudioSubs(isLoading = true)) }
        viewModelScope.launch {
            val subtitleAddons = profileScopedAddons.enabledForCurrentProfile().filter { addon ->
                try {
                    // An addon whose manifest fails to parse is skipped rather than aborting the
                    // whole panel.
                    gson.fromJson(addon.manifestJson, AddonManifest::class.java)
                        .resources.any { it == "subtitles" }
                } catch (_: Exception) { false }
            }
            // Subtitles are looked up for the selected episode when there is one, otherwise for
            // the title itself.
            val videoId = _state.value.selectedEpisode?.id ?: contentId
            // A set merges duplicate languages from addons and from the stream's own subtitles
            // before sorting.
            val languages = mutableSetOf<String>()
            if (subtitleAddons.isNotEmpty()) {
                fetchAudioSubtitleIds(subtitleAddons, videoId, languages)
            }
            _state.value.selectedStream?.subtitles?.forEach { languages.add(langCodeToDisplay(it.lang)) }
            // With no selected stream there are no audio tracks.
            val audioTracks = _state.value.selectedStream?.let { s ->
                parseAudioLanguages(listOfNotNull(s.name, s.title, s.behaviorHints?.filename).joinToString(" "))
            }.orEmpty()
            _state.update { it.copy(activePanel = PanelContent.AudioSubs(
                audioTracks = audioTracks, subtitleSources = languages.sorted(), isLoading = false
            ))}
        }
    }

    fun openCredits(meta: MetaFull) { _state.update { it.copy(activePanel = PanelContent.CreditsPanel(meta)) } }

    fun openEpisodes(meta: MetaFull) {
        val allVideos = meta.videos ?: emptyList()
        // Kept so refreshWatched still has a list after this panel is replaced.
        cachedAllVideos = allVideos
        val seasons = allVideos.map { it.season }.distinct().sorted()
        // With no videos the season list is empty, so season 1 is used.
        val defaultSeason = seasons.firstOrNull() ?: 1

        // Determine the focus target
        val currentEp = _state.value.selectedEpisode
        // Focus priority: the selected episode, then watch history (only when both season and
        // episode are positive), then the earliest watched episode by season and episode. Null
        // means nothing to focus.
        val focusSeason = if (currentEp != null) {
            Pair(currentEp.season, currentEp.episode)
        } else {
            // Check watch history
            val histEp = _state.value.watchHistory
            if (histEp != null && histEp.season > 0 && histEp.episode > 0) {
                Pair(histEp.season, histEp.episode)
            } else {
                // First watched episode
                _state.value.watchedEpisodes.sortedWith(compareBy({ it.season }, { it.episode })).firstOrNull()?.let {
                    Pair(it.season, it.episode)
                }
            }
        }

        // Open on the season containing the focus episode
        val targetSeason = if (focusSeason != null && seasons.contains(focusSeason.first)) {
            focusSeason.first
        } else {
            defaultSeason
        }
        val focusNum = if (focusSeason != null && targetSeason == focusSeason.first) focusSeason.second else 0

        _state.update { it.copy(activePanel = PanelContent.EpisodesPanel(
            seasons = seasons,
            selectedSeason = targetSeason,
            allVideos = allVideos,
            focusEpisodeNumber = focusNum
        )) }
        // Load watched state
        viewModelScope.launch { loadWatchedState(allVideos) }
    }

    fun openMoreLikeThis(meta: MetaFull) {
        _state.update { it.copy(activePanel = PanelContent.MoreLikeThis(isLoading = true)) }
        viewModelScope.launch {
            val items = fetchMoreLikeThis(meta)
            // Kids mode and band are read when the results arrive, not when the panel opened.
            val isChild = isKids.value
            val filteredItems = if (isChild) {
                val kb = kidsBand.value
                filterKidSafeByRating(items, kb)
            } else items
            _state.update {
                it.copy(activePanel = PanelContent.MoreLikeThis(filteredItems, false))
            }
        }
    }

    // Track last clicked panel
    private var lastPanelChip: AddonChip? = null
    private var lastPanelEpisode: Episode? = null

    fun playEpisodeViaFirstAddon(ep: Episode) {
        // Without any stream addon this does nothing, not even opening the panel.
        val chip = _state.value.streamAddons.firstOrNull() ?: return
        lastPanelChip = chip
        lastPanelEpisode = ep
        _state.update { it.copy(activePanel = PanelContent.AddonStreams(
            addonName = chip.name, addonLogo = chip.logo, streams = emptyList(),
            isLoading = true, episode = ep
        ))}
        viewModelScope.launch { openEpisodeViaAddon(chip, ep) }
    }

    fun refreshWatched() {
        viewModelScope.launch {
            // Prefers the open episodes panel's list and falls back to the cache. Nothing is
            // reloaded while both are empty.
            val allVideos = (_state.value.activePanel as? PanelContent.EpisodesPanel)?.allVideos
                ?: cachedAllVideos
            if (allVideos.isNotEmpty()) {
                loadWatchedState(allVideos)
            }
        }
    }

    // Cache for watched episodes refresh
    private var cachedAllVideos: List<Episode> = emptyList()

}
