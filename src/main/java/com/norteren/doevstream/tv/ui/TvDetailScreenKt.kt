package com.norteren.doevstream.tv.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.ui.tour.PageTour
import com.norteren.doevstream.core.ui.tour.TourDevice
import com.norteren.doevstream.core.ui.tour.tourTarget
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.home.tvDetailTourSteps
import kotlinx.coroutines.delay

private val RainbowFocusBrush = Brush.linearGradient(
    colors = listOf(
        Color(0xFFFF0000), // Red
        Color(0xFFFF9900), // Orange
        Color(0xFFFFEE00), // Yellow
        Color(0xFF33FF00), // Green
        Color(0xFF00E5FF), // Cyan
        Color(0xFF3366FF), // Blue
        Color(0xFFCC33FF), // Violet
        Color(0xFFFF0000), // Red (loop back)
    )
)

@Composable
private fun ActionMenu(
    meta: MetaFull,
    state: TvDetailViewModel.TvDetailState,
    playFr: FocusRequester,
    streamsFocusRequester: FocusRequester,
    belowFocusRequester: FocusRequester,
    focusBelow: Boolean,
    pillsEnabled: Boolean,
    onBack: () -> Unit,
    onPlayEpisode: (Int, Int) -> Unit,
    model: TvDetailViewModel,
    modifier: Modifier = Modifier,
    focusPlayOnOpen: Boolean = true,
) {
    val isSeries = meta.type == "series"
    val watchHistory = state.watchHistory
    val watchPosition = state.watchPosition
    val selectedEpisode = state.selectedEpisode
    val streamAddons = state.streamAddons
    // Id of the addon chip whose menu is open; back closes it first.
    var openChipMenuId by remember { mutableStateOf<String?>(null) }
    BackHandler(enabled = openChipMenuId != null) { openChipMenuId = null }
    val play = stringResource(R.string.tv_detail_play)
    val continueWatching = stringResource(R.string.tv_detail_continue_watching)
    val playEpisodeFormat = stringResource(R.string.tv_detail_play_episode)
    val continueEpisodeFormat = stringResource(R.string.tv_detail_continue_watching_episode)
    val replayEpisodeFormat = stringResource(R.string.tv_detail_replay_episode)
    val startFromBeginning = stringResource(R.string.tv_detail_start_from_beginning)
    val trailer = stringResource(R.string.tv_detail_trailer)
    val moreEpisodes = stringResource(R.string.tv_detail_more_episodes)
    val episodesAndMore = stringResource(R.string.tv_detail_episodes_and_more)
    val moreLikeThis = stringResource(R.string.tv_detail_more_like_this)
    val removeFromMyList = stringResource(R.string.tv_detail_remove_from_my_list)
    val addToMyList = stringResource(R.string.tv_detail_add_to_my_list)
    val audioSubtitles = stringResource(R.string.tv_detail_audio_subtitles)
    val creditsMoreInfo = stringResource(R.string.tv_detail_credits_more_info)
    // A selected episode counts only its own saved position. Otherwise either a resume position or
    // a history progress above zero counts as progress.
    val hasProgress: Boolean = if (selectedEpisode != null) {
        (state.selectedEpisodePosition?.positionMs ?: 0L) > 0L
    } else {
        (watchPosition?.positionMs ?: 0L) > 0L || (watchHistory?.progressMs ?: 0L) > 0L
    }
    val progress: Float? = if (hasProgress) {
        val positionMs = if (selectedEpisode != null) {
            state.selectedEpisodePosition?.positionMs ?: 0L
        } else {
            // The resume position takes precedence over history when both exist.
            watchPosition?.positionMs ?: watchHistory?.progressMs ?: 0L
        }
        val durationMs = if (selectedEpisode != null) {
            state.selectedEpisodePosition?.durationMs ?: 0L
        } else {
            watchPosition?.durationMs ?: watchHistory?.durationMs ?: 0L
        }
        // Fraction of the title watched, e.g. 1,800,000 ms of 3,600,000 ms gives 0.5. A position
        // past the duration is clamped to 1, and an unknown or zero duration gives null rather
        // than dividing by zero.
        if (durationMs > 0L) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else null
    } else {
        null
    }
    // A series with watched episodes but no history or progress offers a replay of the latest one.
    val replayKey: TvDetailViewModel.EpisodeKey? = if (isSeries && watchHistory == null && !hasProgress) {
        // Latest is ordered by season, then episode, so S2E1 beats S1E9. An empty set gives null,
        // and the label falls through to the later branches.
        state.watchedEpisodes.maxWithOrNull(
            compareBy<TvDetailViewModel.EpisodeKey>({ it.season }, { it.episode })
        )
    } else {
        null
    }
    // A missing history, or a season or episode of zero or less, falls back to 1, so a fresh
    // series starts at S1E1.
    val historySeason = watchHistory?.season?.takeIf { it > 0 } ?: 1
    val historyEpisode = watchHistory?.episode?.takeIf { it > 0 } ?: 1
    // Branch order matters: a selected episode wins over a replay, and a replay wins over the
    // history episode. The click handler below follows the same order so the label and the action
    // always agree.
    val playLabel: String = when {
        selectedEpisode != null -> if (hasProgress) {
            String.format(continueEpisodeFormat, selectedEpisode.season, selectedEpisode.episode)
        } else {
            String.format(playEpisodeFormat, selectedEpisode.season, selectedEpisode.episode)
        }

        replayKey != null -> String.format(replayEpisodeFormat, replayKey.season, replayKey.episode)
        !hasProgress && isSeries -> String.format(playEpisodeFormat, historySeason, historyEpisode)
        hasProgress -> if (isSeries) {
            String.format(continueEpisodeFormat, historySeason, historyEpisode)
        } else {
            continueWatching
        }

        else -> play
    }
    // The replay icon shows only when the replay branch produced the label, since that branch is
    // reached only with no selected episode.
    val playIcon = if (selectedEpisode == null && replayKey != null) Icons.Filled.Replay else Icons.Filled.PlayArrow

    val menuEntries = buildList {
        add(
            MenuEntry(
                playLabel,
                playIcon,
                {
                    when {
                        selectedEpisode != null -> onPlayEpisode(selectedEpisode.season, selectedEpisode.episode)
                        replayKey != null -> onPlayEpisode(replayKey.season, replayKey.episode)
                        isSeries -> onPlayEpisode(historySeason, historyEpisode)
                        else -> model.play(meta, hasProgress)
                    }
                },
                progress
            )
        )
        // Offered only when there is a position to skip, so the entry count changes with progress.
        if (hasProgress) {
            add(
                MenuEntry(
                    startFromBeginning,
                    Icons.Filled.Replay,
                    { model.playFromStart(meta, selectedEpisode, isSeries) }
                )
            )
        }
        add(
            MenuEntry(
                trailer,
                Icons.Filled.PlayArrow,
                { model.playTrailer(meta) },
                tourKey = "tv_detail_trailer"
            )
        )
        if (isSeries) {
            val episodesLabel = if (hasProgress) moreEpisodes else episodesAndMore
            add(
                MenuEntry(
                    episodesLabel,
                    Icons.Filled.VideoLibrary,
                    { model.openEpisodes(meta) },
                    tourKey = "tv_detail_episodes"
                )
            )
        }
        add(
            MenuEntry(
                moreLikeThis,
                Icons.Filled.GridView,
                { model.openMoreLikeThis(meta) }
            )
        )
        val myListLabel = if (state.isInMyList) removeFromMyList else addToMyList
        val myListIcon = if (state.isInMyList) Icons.Filled.Check else Icons.Filled.Add
        add(
            MenuEntry(
                myListLabel,
                myListIcon,
                { model.toggleMyList(meta) }
            )
        )
        add(
            MenuEntry(
                audioSubtitles,
                Icons.Filled.Subtitles,
                { model.openAudioSubtitles() }
            )
        )
        add(
            MenuEntry(
                creditsMoreInfo,
                Icons.Filled.Info,
                { model.openMoreInfo(meta) }
            )
        )
    }
    // Keyed on the count so the requesters are rebuilt when entries appear or vanish. Index 0 uses
    // playFr instead of its slot.
    val focusRequesters = remember(menuEntries.size) { List(menuEntries.size) { FocusRequester() } }
    // Runs once per title. The short wait lets the play pill be placed before focus is requested,
    // and a failed request is ignored so it cannot crash the screen.
    LaunchedEffect(meta.id) {
        if (!focusPlayOnOpen) return@LaunchedEffect
        delay(80)
        try {
            playFr.requestFocus()
        } catch (_: Exception) {
        }
    }

    Column(modifier = modifier) {
        if (streamAddons.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .padding(start = 16.dp)
                    .height(32.dp)
                    .tourTarget("tv_detail_streams")
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                streamAddons.forEachIndexed { index, chip ->
                    key(chip.id) {
                        AddonChipItem(
                            chip,
                            index,
                            if (index == 0) streamsFocusRequester else null,
                            index == streamAddons.size - 1,
                            openChipMenuId == chip.id,
                            { playFr.requestFocus() },
                            { playFr.requestFocus() },
                            { model.playWithAddon(chip) },
                            {
                                openChipMenuId = chip.id
                                model.selectAddon(chip)
                            },
                            { openChipMenuId = null },
                            { model.moveAddon(chip, -1) },
                            { model.moveAddon(chip, 1) }
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
        }
        Row(
            modifier = Modifier
                .offset(x = (-16).dp)
                .weight(1f)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            menuEntries.forEachIndexed { index, entry ->
                val tourKey = if (index == 0) "tv_detail_play" else entry.tourKey
                Box(modifier = if (tourKey != null) Modifier.tourTarget(tourKey) else Modifier) {
                    ActionPill(
                        entry,
                        if (index == 0) playFr else focusRequesters[index],
                        index == 0,
                        index == 0 && state.isLoadingStream,
                        {
                            // Moves to the content below when focusBelow is set, otherwise to the
                            // stream chips.
                            if (focusBelow) belowFocusRequester.requestFocus() else streamsFocusRequester.requestFocus()
                        },
                        {
                            // The chips, and so streamsFocusRequester's target, exist only when
                            // there are stream addons.
                            if (streamAddons.isNotEmpty()) streamsFocusRequester.requestFocus()
                        },
                        pillsEnabled,
                        onBack
                    )
                }
            }
        }
    }
    // The steps are remembered so they are built once per composition of this menu.
    PageTour("tv_detail", TourDevice.TV, remember { tvDetailTourSteps() })
}
