@file:JvmName("TvDetailScreenKt")

package com.norteren.doevstream.tv.ui

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.network.api.TmdbService
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.core.network.model.MetaPreview
import com.norteren.doevstream.core.network.model.TmdbCastMember
import com.norteren.doevstream.core.ui.tour.PageTour
import com.norteren.doevstream.core.ui.tour.TourDevice
import com.norteren.doevstream.core.ui.tour.tourTarget
import com.norteren.doevstream.core.ui.util.catalogRowTitle
import com.norteren.doevstream.core.ui.util.runtimeText
import com.norteren.doevstream.feature.detail.DetailUiState
import com.norteren.doevstream.feature.detail.DetailViewModel
import com.norteren.doevstream.tv.R
import com.norteren.doevstream.tv.ui.components.BillboardTrailerBackground
import com.norteren.doevstream.tv.ui.components.dpad
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.home.tvDetailTourSteps
import com.norteren.doevstream.tv.ui.theme.TvColors
import java.time.LocalDate
import java.time.format.DateTimeFormatter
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
                            { onAddonChipClick(model, chip) },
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
        Column(
            modifier = Modifier
                .offset(x = (-16).dp)
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(4.dp)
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

/**
 * Entries with season 0 or below are excluded, so the result is the lowest positive season, then
 * its lowest episode. For example, S0E1, S2E1 and S1E3 give S1E3. Returns null when videos is null
 * or no entry qualifies.
 */
private fun firstEpisode(full: MetaFull): Episode? {
    val videos = full.videos ?: return null
    return videos.filter { it.season > 0 }.sortedWith(compareBy(Episode::season, Episode::episode)).firstOrNull()
}

// Launches the episode with the given season/episode numbers, or opens the episode list if none matches.
private fun launchEpisodeOrOpenList(model: TvDetailViewModel, full: MetaFull, season: Int, episodeNumber: Int) {
    // Only the first entry matching both numbers is used; later duplicates are ignored.
    val match = full.videos?.firstOrNull { it.season == season && it.episode == episodeNumber }
    if (match != null) {
        model.autoLaunchEpisode(match, full.name, full.poster)
    } else {
        model.openEpisodes(full)
    }
}

private fun onResumeClick(episode: Episode?, model: TvDetailViewModel, full: MetaFull, isSeries: Boolean, resumeEntity: WatchHistoryEntity?, launchDirect: Boolean, launchStream: (String?, String?, String?, String?, Int, Int) -> Unit, selectedKey: TvDetailViewModel.EpisodeKey?) {
    // An explicitly chosen episode always takes priority over history, the selected key and the
    // first-episode fallback.
    if (episode != null) {
        model.autoLaunchEpisode(episode, full.name, full.poster)
    } else {
        // History is used only when both season and episode are positive; a zero in either falls
        // through to the branches below.
        if (isSeries && resumeEntity != null && resumeEntity.season > 0 && resumeEntity.episode > 0) {
            val season = resumeEntity.season
            val episodeNumber = resumeEntity.episode
            // A stored stream URL or info hash replays the exact source. Without either, the saved
            // numbers are matched against the episode list.
            if (launchDirect && (resumeEntity.streamUrl != null || resumeEntity.infoHash != null)) {
                launchStream(resumeEntity.streamUrl, resumeEntity.infoHash, full.name, full.poster, season, episodeNumber)
            } else {
                launchEpisodeOrOpenList(model, full, season, episodeNumber)
            }
        } else if (launchDirect) {
            // This branch can run with no history entry at all, so the stream fields may be null
            // and season/episode fall back to 0.
            launchStream(resumeEntity?.streamUrl, resumeEntity?.infoHash, full.name, full.poster, resumeEntity?.season ?: 0, resumeEntity?.episode ?: 0)
        } else if (selectedKey != null) {
            launchEpisodeOrOpenList(model, full, selectedKey.season, selectedKey.episode)
        } else if (isSeries) {
            // When no episode with a positive season exists, the episode list opens instead of
            // nothing happening.
            firstEpisode(full)?.let { model.autoLaunchEpisode(it, full.name, full.poster) } ?: model.openEpisodes(full)
        } else {
            model.autoLaunchStream(full.type, full.id, full.name, full.poster, 0, 0)
        }
    }
}

private fun onPlayClick(episode: Episode?, model: TvDetailViewModel, full: MetaFull, isSeries: Boolean) {
    if (episode != null) {
        model.autoLaunchEpisode(episode, full.name, full.poster)
    } else if (isSeries) {
        firstEpisode(full)?.let { model.autoLaunchEpisode(it, full.name, full.poster) } ?: model.openEpisodes(full)
    } else {
        model.autoLaunchStream(full.type, full.id, full.name, full.poster, 0, 0)
    }
}

private fun onTrailerClick(model: TvDetailViewModel, full: MetaFull) {
    model.launchTrailerFullscreen(full)
}

private fun onEpisodesClick(model: TvDetailViewModel, full: MetaFull) {
    model.openEpisodes(full)
}

private fun onMoreLikeThisClick(model: TvDetailViewModel, full: MetaFull) {
    model.openMoreLikeThis(full)
}

private fun onMyListClick(model: TvDetailViewModel, full: MetaFull) {
    model.toggleMyList(full)
}

private fun onAudioSubsClick(model: TvDetailViewModel) {
    model.openAudioSubs()
}

private fun onCreditsClick(model: TvDetailViewModel, full: MetaFull) {
    model.openCredits(full)
}

private fun requestFocusSafely(focusRequester: FocusRequester) {
    // requestFocus throws when the requester is not attached to a composed node, for example
    // before layout or after the target leaves composition; the request is then dropped.
    try {
        focusRequester.requestFocus()
    } catch (e: Exception) {
    }
}

private fun requestChipFocusSafely(focusRequester: FocusRequester) {
    try {
        focusRequester.requestFocus()
    } catch (e: Exception) {
    }
}

private fun onAddonChipClick(model: TvDetailViewModel, chip: TvDetailViewModel.AddonChip) {
    model.openAddonStreams(chip)
}

private fun startReorder(chip: TvDetailViewModel.AddonChip, model: TvDetailViewModel, reorderingId: MutableState<String?>) {
    // While set, this id marks which chip is in reorder mode; null means none.
    reorderingId.value = chip.id
    model.announceReorderStart(chip.name)
}

private fun endReorder(reorderingId: MutableState<String?>) {
    reorderingId.value = null
}

private fun moveAddonBack(model: TvDetailViewModel, chip: TvDetailViewModel.AddonChip) {
    // The step is relative: -1 moves the addon one place earlier, 1 one place later.
    model.moveAddon(chip.id, -1)
}

private fun moveAddonForward(model: TvDetailViewModel, chip: TvDetailViewModel.AddonChip) {
    model.moveAddon(chip.id, 1)
}

private fun requestFocusOnEither(useFirst: Boolean, first: FocusRequester, second: FocusRequester) {
    try {
        if (useFirst) first.requestFocus() else second.requestFocus()
    } catch (e: Exception) {
    }
}

/**
 * With an empty list there is no target to focus, so no request is made.
 */
private fun requestFocusIfNotEmpty(list: List<Any?>, focusRequester: FocusRequester) {
    if (list.isNotEmpty()) {
        try {
            focusRequester.requestFocus()
        } catch (e: Exception) {
        }
    }
}

private fun resetReorderingId(reorderingId: MutableState<String?>) {
    reorderingId.value = null
}

private fun episodeKeySeason(key: TvDetailViewModel.EpisodeKey): Comparable<*> {
    return key.season
}

private fun episodeKeyEpisode(key: TvDetailViewModel.EpisodeKey): Comparable<*> {
    return key.episode
}


@Composable
private fun ActionPill(entry: MenuEntry, focusRequester: FocusRequester, isFirst: Boolean, isLoading: Boolean = false, onUpFromFirst: () -> Unit, onLeft: () -> Unit = {}, panelOpen: Boolean, onPanelFocus: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    // All four animations share the same 150 ms tween, so fade, dot, font (14 to 20 sp) and icon
    // (16 to 22 dp) change together on focus.
    val menuAlpha by animateFloatAsState(targetValue = if (focused) 1f else 0.55f, animationSpec = tween(durationMillis = 150), label = "menu_alpha")
    val dotAlpha by animateFloatAsState(targetValue = if (focused) 1f else 0f, animationSpec = tween(durationMillis = 150), label = "dot_alpha")
    val rowFont by animateFloatAsState(targetValue = if (focused) 20f else 14f, animationSpec = tween(durationMillis = 150), label = "row_font")
    val rowIcon by animateFloatAsState(targetValue = if (focused) 22f else 16f, animationSpec = tween(durationMillis = 150), label = "row_icon")

    Column {
        Row(
            modifier = Modifier
                .focusRequester(focusRequester)
                .onKeyEvent { keyEvent ->
                    val event = keyEvent.nativeKeyEvent
                    // 19 = up, 21 = left, 22 = right (after RTL mapping); action 0 = key down
                    val key = dpad(event.keyCode)
                    // Only key-down is acted on, so each press triggers one action; key-up and
                    // other keys return false and propagate.
                    val isDown = event.action == 0
                    // Up is consumed only on the first entry; on other entries default focus
                    // search moves within the menu.
                    if (isDown && key == 19 && isFirst) {
                        onUpFromFirst()
                        true
                    } else if (isDown && key == 22 && panelOpen) {
                        onPanelFocus()
                        true
                    } else if (isDown && key == 22) {
                        true
                    } else if (isDown && key == 21) {
                        onLeft()
                        true
                    } else {
                        false
                    }
                }
                .tvClickable(entry.onClick, onFocusChanged = { focused = it })
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.size(6.dp).alpha(dotAlpha).background(Color.White, CircleShape))
            Spacer(modifier = Modifier.width(8.dp))
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(rowIcon.dp), color = Color.White.copy(alpha = menuAlpha), strokeWidth = 2.dp)
            } else {
                Icon(imageVector = entry.icon, contentDescription = null, modifier = Modifier.size(rowIcon.dp), tint = Color.White.copy(alpha = menuAlpha))
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = entry.label, color = Color.White.copy(alpha = menuAlpha), fontSize = rowFont.sp, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        // Progress is a width fraction, so 0.4 draws a bar across 40% of the available width,
        // inset 16 dp to line up with the padded row.
        entry.resumeProgress?.let { progress ->
            Box(modifier = Modifier.padding(start = 16.dp).fillMaxWidth(progress).height(2.dp).background(TvColors.BrandRed, RectangleShape))
        }
    }
}

@Composable
private fun AddonChipItem(
    chip: TvDetailViewModel.AddonChip,
    index: Int, focusRequester: FocusRequester?, isActive: Boolean = false, isReordering: Boolean,
    onNavigateUp: () -> Unit, onNavigateDown: () -> Unit = {},
    onClick: () -> Unit, onLongClick: () -> Unit, onConfirmMove: () -> Unit,
    onMoveLeft: () -> Unit, onMoveRight: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    val amber = Color(0xFFFFC107)
    val borderColor by animateColorAsState(
        targetValue = if (isReordering) amber else if (isFocused) Color.White else Color.White.copy(alpha = 0.35f),
        animationSpec = tween(120),
        label = "chip_border"
    )
    val bgColor by animateColorAsState(
        targetValue = if (isReordering) amber.copy(alpha = 0.28f) else if (isFocused) Color.White.copy(
            alpha = 0.22f
        ) else Color.White.copy(alpha = 0.08f),
        animationSpec = tween(120),
        label = "chip_bg"
    )

    val focusModifier = if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier
    val refocusRequester = remember { FocusRequester() }

    // Keep focus on the chip while it changes position during reordering.
    LaunchedEffect(index) {
        // The effect also runs on first composition, but it only asks for focus while reordering.
        if (isReordering) {
            // requestFocus can throw if the requester is not attached yet. Failing leaves focus
            // where it was.
            try {
                refocusRequester.requestFocus()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    Box(
        Modifier.size(20.dp).clip(CircleShape).background(bgColor).border(
            width = if (isReordering) 3.dp else if (isFocused) 2.dp else 1.dp, color = borderColor, shape = CircleShape
        ).then(focusModifier).focusRequester(refocusRequester).onPreviewKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            when {
                // While reordering, Left/Right are consumed so the chip moves and focus stays put.
                isReordering && event.key == Key.DirectionLeft -> { onMoveLeft(); true }
                isReordering && event.key == Key.DirectionRight -> { onMoveRight(); true }
                // Up is consumed only on the active chip. Other chips let focus move normally.
                isActive && event.key == Key.DirectionUp -> { onNavigateUp(); true }
                // Down runs the callback but returns false, so focus still moves down as usual.
                event.key == Key.DirectionDown -> { onNavigateDown(); false }
                else -> false
            }
        }.tvClickable(
            { if (isReordering) onConfirmMove() else onClick() },
            { if (!isReordering) onLongClick() },
            { isFocused = it }
        ),
        contentAlignment = Alignment.Center
    ) {
        if (!chip.logo.isNullOrBlank()) {
            AsyncImage(
                model = chip.logo,
                contentDescription = chip.name,
                modifier = Modifier.fillMaxSize().clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            Text(
                text = chip.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun AutoSizeSummaryText(
    text: String,
    maxLines: Int,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Keyed on text, so a new summary starts again at 15sp and stays hidden until it fits.
    var fontSize by remember(text) { mutableStateOf(15.sp) }
    var readyToDraw by remember(text) { mutableStateOf(false) }
    
    Text(
        text = text,
        // Hidden until the font size has been shrunk to fit.
        modifier = modifier.drawWithContent { if (readyToDraw) drawContent() },
        color = color,
        fontSize = fontSize,
        lineHeight = fontSize * 1.45f,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        onTextLayout = { result ->
            if (result.hasVisualOverflow) {
                // Each overflowing layout shrinks the font by 0.5sp and lays out again, so going
                // from 15sp to the 11sp floor takes at most 8 passes. At the floor the text is
                // shown with an ellipsis.
                if (fontSize.value > 11f) {
                    fontSize = (fontSize.value - 0.5f).sp
                } else {
                    readyToDraw = true
                }
            } else {
                readyToDraw = true
            }
        }
    )
}

@Composable
internal fun CastAvatar(
    member: TmdbCastMember,
    focusRequester: FocusRequester?,
    onExitDown: () -> Unit,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    // The avatar grows from 20dp to 28dp over 120 ms while focused. Its focus flag is set from
    // tvClickable's onFocusChanged.
    val size by animateDpAsState(
        targetValue = if (focused) 28.dp else 20.dp,
        animationSpec = tween(120),
        label = "cast_avatar_size"
    )

    val baseMod = Modifier
        .size(size)
        .let { if (focusRequester != null) it.focusRequester(focusRequester) else it }
        .onKeyEvent { ev ->
            // D-pad вниз уводит из ряда, D-pad вверх поглощается.
            val key = dpad(ev.nativeKeyEvent.keyCode)
            // Only key-down is acted on. Key-up of the same press returns false and passes on, so
            // onExitDown fires once per press.
            val down = ev.nativeKeyEvent.action == KeyEvent.ACTION_DOWN
            when {
                down && key == KeyEvent.KEYCODE_DPAD_DOWN -> { onExitDown(); true }
                down && key == KeyEvent.KEYCODE_DPAD_UP -> true
                else -> false
            }
        }
        .tvClickable(
            onClick = onClick,
            onFocusChanged = { focused = it },
            contentDescription = member.name
        )
        .clip(CircleShape)
        .then(
            if (focused)
                Modifier.border(2.dp, RainbowFocusBrush, CircleShape)
            else
                Modifier.border(1.dp, Color.White.copy(0.35f), CircleShape)
        )

    Box(modifier = baseMod) {
        // A null URL from profileUrl means no photo, so the initial is drawn instead.
        val profileUrl = TmdbService.profileUrl(member.profilePath)
        if (profileUrl != null) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(profileUrl)
                    .size(200)
                    .build(),
                contentDescription = member.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
            )
        } else {
            // A blank or empty name falls back to "?". For example, " anna" becomes "A".
            val initial = member.name.trim().firstOrNull()?.toString()?.uppercase() ?: "?"
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(Color.White.copy(0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = initial,
                    color = Color.White,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

@Composable
private fun CastRow(
    title: String,
    cast: List<TmdbCastMember>,
    focusRequester: FocusRequester?,
    onExitDown: () -> Unit,
    onClick: (TmdbCastMember) -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = Color.White.copy(0.68f), fontSize = 14.sp)
        Spacer(Modifier.width(8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys are member.id, so ids must be unique within the list, since LazyRow throws on
            // duplicate keys. Only the first avatar gets the focusRequester.
            val content = CastRowItemContent(cast, focusRequester ?: FocusRequester(), onExitDown) { id -> cast.firstOrNull { it.id == id }?.let(onClick) }
            items(cast.size, key = CastRowKeyLambda({ _, member -> member.id }, cast), contentType = CastRowContentTypeLambda(cast)) { content(this, it) }
        }
    }
}

// Ряд актёров; если state.cast пуст — текстовый список «В ролях» из MetaFull.
@Composable
private fun InfoZoneCastAndDirectors(
    full: MetaFull,
    state: TvDetailViewModel.TvDetailState,
    focusRequester: FocusRequester?,
    onExitDown: () -> Unit,
    onClick: (TmdbCastMember) -> Unit
) {
    val castLabel = stringResource(R.string.tv_detail_cast_prefix)
    val directorLabelStr = stringResource(R.string.tv_detail_director)
    val directorsLabelStr = stringResource(R.string.tv_detail_directors)
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Loaded TMDB cast takes precedence and is the only focusable form. The fallback text
        // below cannot be focused, so onExitDown and onClick are never reachable without it.
        if (state.cast.isNotEmpty()) {
            // The tour target wraps only the focusable cast row, not the text fallback.
            Box(modifier = Modifier.tourTarget("tv_detail_cast")) {
                CastRow(castLabel, state.cast, focusRequester, onExitDown, onClick)
            }
        } else {
            // A null or empty MetaFull cast shows nothing. At most the first 4 names are listed.
            // For example, six names give "A, B, C, D".
            full.cast?.takeIf { it.isNotEmpty() }?.let { castList ->
                Text(
                    "$castLabel  ${castList.take(4).joinToString(", ")}",
                    color = Color.White.copy(0.68f),
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
        // The singular label is used only when exactly one director is listed. A null or empty
        // list hides the line.
        full.director?.takeIf { it.isNotEmpty() }?.let { dirList ->
            val label = if (dirList.size == 1) directorLabelStr else directorsLabelStr
            Text(
                "$label:  ${dirList.joinToString(", ")}",
                color = Color.White.copy(0.68f),
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun InfoZoneSynopsis(full: MetaFull, state: TvDetailViewModel.TvDetailState) {
    val oneSeason = stringResource(R.string.tv_detail_one_season)
    val seasonsCount = stringResource(R.string.tv_detail_seasons_count)
    val aired = stringResource(R.string.tv_detail_aired)
    val watchProviders = state.watchProviders
    if (watchProviders.isNotEmpty()) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            for (provider in watchProviders) {
                AsyncImage(
                    model = provider.logoUrl,
                    contentDescription = provider.name,
                    modifier = Modifier.size(24.dp).clip(RoundedCornerShape(4.dp)),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
    // Episode details apply only to series. Other types fall back to the plain title.
    val selectedEpisodeOnly = state.selectedEpisode?.takeIf { full.type == "series" }
    val episodeTitle = state.localizedName ?: full.name
    // Pads to at least two digits, so season 1 episode 5 reads "S01E05". Larger numbers are never
    // cut.
    val title = if (selectedEpisodeOnly != null) {
        episodeTitle + " S" + selectedEpisodeOnly.season.toString().padStart(2, '0') + "E" +
            selectedEpisodeOnly.episode.toString().padStart(2, '0')
    } else {
        episodeTitle
    }
    // The title shrinks one sp per layout pass until it fits, and is only drawn once it does.
    var titleFontSize by remember(title) { mutableStateOf(39.sp) }
    // Keyed on the title, so a new title restarts at 39sp and stays hidden until it is measured
    // again.
    var readyToDraw by remember(title) { mutableStateOf(false) }
    Text(
        text = title,
        modifier = Modifier.drawWithContent {
            if (readyToDraw) {
                drawContent()
            }
        },
        color = Color.White,
        fontSize = titleFontSize,
        fontWeight = FontWeight.Bold,
        lineHeight = titleFontSize * 1.1f,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        onTextLayout = { result ->
            if (result.didOverflowHeight && titleFontSize.value > 27f ||
                result.lineCount > 1 && titleFontSize.value > 30f
            ) {
                // Shrinks while the text still overflows two lines above 27sp, or still wraps
                // above 30sp. For example, a title that keeps wrapping goes from 39sp to 30sp in
                // nine passes.
                titleFontSize = (titleFontSize.value - 1f).sp
            } else {
                readyToDraw = true
            }
        }
    )
    val metaParts = buildList {
        val year = full.year
        if (year != null) {
            add(year.toString())
        }
        val genre = full.genres?.firstOrNull()
        if (genre != null) {
            add(catalogRowTitle(genre))
        }
        if (full.type == "series") {
            // Counts distinct season numbers across the videos. Videos in seasons 1, 1 and 2 give
            // 2. With no videos nothing is added.
            val seasonCount = full.videos.orEmpty().map { it.season }.distinct().size
            if (seasonCount > 0) {
                add(if (seasonCount != 1) seasonsCount.format(seasonCount) else oneSeason)
            }
        } else {
            val runtime = full.runtime?.takeIf { it.isNotBlank() }
            if (runtime != null) {
                add(runtimeText(runtime))
            }
        }
        // These two labels are always added after the other parts.
        add("HD")
        add("5.1")
    }
    if (metaParts.isNotEmpty()) {
        Text(
            text = metaParts.joinToString("  \u2022  "),
            color = TvColors.TextMeta,
            fontSize = 16.sp
        )
    }
    val imdbRating = full.imdbRating
    // The IMDb rating wins over release info. With neither, or with blank release info, no badge
    // is shown.
    val ratingText = if (imdbRating != null) {
        "\u2605  $imdbRating"
    } else {
        full.releaseInfo?.takeIf { it.isNotBlank() }
    }
    if (ratingText != null) {
        Text(
            text = ratingText,
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .background(Color.White.copy(alpha = 0.1f))
                .padding(horizontal = 8.dp, vertical = 3.dp),
            color = Color(0xFFF5C518),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
    // Recomputed only when the release string changes. The series check and the label are read
    // from the pass that first computes it.
    val airedText = remember(state.selectedEpisode?.released) {
        state.selectedEpisode?.released
            ?.takeIf { full.type == "series" }
            ?.let { released ->
                runCatching {
                    // Keeps the leading yyyy-MM-dd, so "2021-03-05T00:00:00Z" becomes "Mar 5,
                    // 2021". Text that does not parse gives null and no aired line.
                    aired + " " + LocalDate.parse(released.take(10))
                        .format(DateTimeFormatter.ofPattern("MMM d, yyyy"))
                }.getOrNull()
            }
    }
    if (airedText != null) {
        Text(
            text = airedText,
            color = Color.White.copy(alpha = 0.75f),
            fontSize = 14.sp
        )
    }
    // Uses the episode overview first, then the localized overview, then the description, skipping
    // blank ones.
    val overview = state.selectedEpisode?.overview?.takeIf { it.isNotBlank() }
        ?: state.localizedOverview?.takeIf { it.isNotBlank() }
        ?: full.description?.takeIf { it.isNotBlank() }
    if (overview != null) {
        AutoSizeSummaryText(overview, 4, Color.White.copy(alpha = 0.82f))
    }
    val creditLine = state.creditLine
    if (creditLine != null) {
        Text(
            text = creditLine,
            modifier = Modifier.padding(top = 4.dp),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

private fun onTrailerSelect(first: String, key: String) {
}

private fun onIndexSelect(index: Int) {
}

private fun readPanelClosed(state: MutableState<Boolean>): Boolean = state.value

private fun writePanelClosed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Back closes an open panel first; otherwise it leaves the screen.
private fun onBackPressed(
    viewModel: TvDetailViewModel,
    onBack: () -> Unit,
    tvState: State<TvDetailViewModel.TvDetailState>,
    panelClosed: MutableState<Boolean>
) {
    if (readTvDetailState(tvState).activePanel != null) {
        // When a panel is open, this press only closes it, and onBack is not called.
        viewModel.closePanel()
        writePanelClosed(panelClosed, true)
    } else {
        onBack()
    }
}

private fun readPanelTransition(state: State<Float>): Float = state.value

private fun onDefaultAction() {
}

private fun MutableState<Int>.readCount(): Int = value

private fun MutableState<Int>.setCount(count: Int) {
    value = count
}

private fun MutableState<Boolean>.isRefreshPending(): Boolean = value

private fun MutableState<Boolean>.setRefreshPending(pending: Boolean) {
    value = pending
}

private fun readDetailState(state: State<DetailUiState>): DetailUiState = state.value

private fun registerLifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    viewModel: TvDetailViewModel,
    refreshVM: DetailViewModel,
    shouldBumpOnResume: MutableState<Boolean>,
    bumpOnResume: MutableState<Int>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val observer = LifecycleEventObserver { owner, event ->
        onLifecycleEvent(
            viewModel,
            refreshVM,
            shouldBumpOnResume,
            bumpOnResume,
            owner,
            event
        )
    }
    // A lifecycle that is already resumed delivers the missed events, ON_RESUME included, to the
    // new observer at once.
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops lifecycle events from reaching state that has left
    // composition.
    return scope.onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

// A resume that follows a pause increments the counter once.
private fun onLifecycleEvent(
    viewModel: TvDetailViewModel,
    refreshVM: DetailViewModel,
    shouldBumpOnResume: MutableState<Boolean>,
    bumpOnResume: MutableState<Int>,
    owner: LifecycleOwner,
    event: Lifecycle.Event
) {
    when (event) {
        Lifecycle.Event.ON_RESUME -> {
            // Both view models refresh on every resume, even one that does not bump the counter.
            refreshVM.refreshWatched()
            viewModel.refreshWatched()
            // The flag is cleared before the increment, so repeated resumes after one pause bump
            // the counter only once, and a resume with no pause before it never bumps.
            if (shouldBumpOnResume.isRefreshPending()) {
                shouldBumpOnResume.setRefreshPending(false)
                bumpOnResume.setCount(bumpOnResume.readCount() + 1)
            }
        }
        Lifecycle.Event.ON_PAUSE -> {
            // Set on each pause so that the next resume, and only that one, bumps the counter.
            shouldBumpOnResume.setRefreshPending(true)
            viewModel.clearTrailerState()
        }
        else -> {}
    }
}

private fun readContentTransition(state: State<Float>): Float = state.value

/** One entry of the action menu: its label, icon and action, with the resume bar on the play entry. */
internal data class MenuEntry(
    val label: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
    val resumeProgress: Float? = null,
    val tourKey: String? = null,
)

internal fun readTvDetailState(state: State<TvDetailViewModel.TvDetailState>): TvDetailViewModel.TvDetailState = state.value

@Composable
internal fun EpisodeCard(
    episode: Episode,
    isFirst: Boolean,
    focusRequester: FocusRequester?,
    isWatched: Boolean,
    onClick: () -> Unit,
    onFocused: () -> Unit,
    onLeft: () -> Unit,
    onMarkWatched: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .let { if (focusRequester != null) it.focusRequester(focusRequester) else it }
            .onKeyEvent { ev ->
                // Left leaves the panel; menu marks the episode watched or unwatched.
                val down = ev.nativeKeyEvent.action == KeyEvent.ACTION_DOWN
                when {
                    down && dpad(ev.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_LEFT -> { onLeft(); true }
                    down && ev.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_MENU -> { onMarkWatched(); true }
                    else -> false
                }
            }
            .tvClickable(onClick, onMarkWatched, {
                focused = it
                if (it) onFocused()
            })
            .background(if (focused) Color.White.copy(alpha = 0.18f) else Color.Transparent, RoundedCornerShape(6.dp))
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = episode.thumbnail,
            contentDescription = null,
            modifier = Modifier.width(120.dp).height(68.dp).clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "${episode.episode}. " + (episode.title ?: episode.name ?: ""),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            episode.overview?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        if (isWatched) {
            Icon(Icons.Filled.Check, contentDescription = null, tint = TvColors.BrandRed, modifier = Modifier.size(20.dp))
        }
    }
}

@Composable
internal fun SimilarCard(
    preview: MetaPreview,
    isFirst: Boolean,
    focusRequester: FocusRequester?,
    onClick: () -> Unit,
    onLeft: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .width(110.dp)
            .let { if (focusRequester != null) it.focusRequester(focusRequester) else it }
            .onKeyEvent { ev ->
                // Left on the first card leaves the panel; on the others it moves along the row.
                val down = ev.nativeKeyEvent.action == KeyEvent.ACTION_DOWN
                if (down && isFirst && dpad(ev.nativeKeyEvent.keyCode) == KeyEvent.KEYCODE_DPAD_LEFT) {
                    onLeft()
                    true
                } else {
                    false
                }
            }
            .tvClickable(onClick, onFocusChanged = { focused = it })
    ) {
        AsyncImage(
            model = preview.poster,
            contentDescription = preview.name,
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .clip(RoundedCornerShape(6.dp))
                .border(if (focused) 2.dp else 0.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop
        )
        Text(preview.name, color = Color.White, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun TvDetailScreen(
    type: String,
    id: String,
    preselectSeason: Int,
    preselectEpisode: Int,
    contentSource: String,
    onBack: () -> Unit,
    onPlayStream: (String?, String?, String, String?, Int, Int) -> Unit,
    onOpenDetail: (String, String) -> Unit,
    onCastClick: (Int) -> Unit,
    returnedFromCast: Boolean,
    onReturnedFromCastHandled: () -> Unit,
    viewModel: TvDetailViewModel = hiltViewModel(),
    refreshVM: DetailViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val tvState = viewModel.state.collectAsState()
    val detailState = refreshVM.state.collectAsState()
    val state = readTvDetailState(tvState)
    val meta = readDetailState(detailState).meta
    val playFr = remember { FocusRequester() }
    val streamsFr = remember { FocusRequester() }
    val castFr = remember { FocusRequester() }
    val panelFr = remember { FocusRequester() }
    val panelClosed = remember { mutableStateOf(false) }
    val shouldBumpOnResume = remember { mutableStateOf(false) }
    val bumpOnResume = remember { mutableStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current

    LaunchedEffect(type, id) {
        refreshVM.load(type, id)
        viewModel.loadForContent(type, id)
    }
    LaunchedEffect(viewModel) { viewModel.playEvent.collect(StreamToPlayCollector(onPlayStream)) }
    LaunchedEffect(viewModel) { viewModel.toastEvent.collect(UiTextToastCollector(context)) }
    DisposableEffect(lifecycleOwner) {
        registerLifecycleEffect(lifecycleOwner, viewModel, refreshVM, shouldBumpOnResume, bumpOnResume, this)
    }
    // An episode named in the route is selected once the title's videos are known.
    LaunchedEffect(meta?.id, preselectSeason, preselectEpisode) {
        if (meta != null && preselectSeason > 0 && preselectEpisode > 0) {
            meta.videos?.firstOrNull { it.season == preselectSeason && it.episode == preselectEpisode }
                ?.let { viewModel.selectEpisode(it) }
        }
    }
    // Coming back from a person page puts focus back on the cast row.
    LaunchedEffect(returnedFromCast) {
        if (returnedFromCast) {
            delay(80)
            requestFocusSafely(castFr)
            onReturnedFromCastHandled()
        }
    }
    // Back closes an open panel before it leaves the screen, and the menu takes focus again.
    BackHandler { onBackPressed(viewModel, onBack, tvState, panelClosed) }
    LaunchedEffect(panelClosed.value) {
        if (panelClosed.value) {
            requestFocusSafely(playFr)
            writePanelClosed(panelClosed, false)
        }
    }
    // The panel takes focus once its content is there, not while its spinner still shows.
    val panelLoading = state.activePanel.let { (it as? TvDetailViewModel.PanelContent.AddonStreams)?.isLoading ?: (it as? TvDetailViewModel.PanelContent.MoreLikeThis)?.isLoading }
    LaunchedEffect(state.activePanel?.javaClass, panelLoading) {
        if (state.activePanel != null && panelLoading != true) {
            delay(80)
            requestFocusSafely(panelFr)
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        if (meta == null) {
            val error = readDetailState(detailState).error
            if (error != null) {
                Text(error, color = Color.White, modifier = Modifier.align(Alignment.Center))
            } else {
                CircularProgressIndicator(color = Color.White, modifier = Modifier.align(Alignment.Center))
            }
            return@Box
        }
        AsyncImage(
            model = meta.background ?: meta.poster,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().alpha(0.45f),
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.55f)
                .padding(start = 48.dp, top = 36.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            InfoZoneSynopsis(meta, state)
            InfoZoneCastAndDirectors(meta, state, castFr, { requestFocusSafely(playFr) }, { onCastClick(it.id) })
            ActionMenu(
                meta,
                state,
                playFr,
                streamsFr,
                castFr,
                state.cast.isNotEmpty(),
                state.activePanel != null,
                { requestFocusSafely(panelFr) },
                { season, episode -> launchEpisodeOrOpenList(viewModel, meta, season, episode) },
                viewModel,
                Modifier.weight(1f)
            )
        }
        val panel = state.activePanel
        if (panel != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .fillMaxWidth(0.42f)
                    .background(Color.Black.copy(alpha = 0.85f))
                    .padding(24.dp)
            ) {
                DetailPanel(panel, state, meta, viewModel, panelFr, { requestFocusSafely(playFr) }, onPlayStream, onOpenDetail)
            }
        }
        // The trailer plays full screen in the billboard's player; back or its end returns here.
        BackHandler(enabled = state.trailerFullscreen) { viewModel.clearTrailerState() }
        val trailerUrl = state.trailerStreamUrl
        if (state.trailerFullscreen && trailerUrl != null) {
            key(trailerUrl) {
                BillboardTrailerBackground(
                    trailerUrl, state.trailerAudioUrl, true, false, "detail",
                    { viewModel.clearTrailerState() }, { viewModel.advanceTrailerCandidate() },
                    Modifier.fillMaxSize().background(Color.Black)
                )
            }
        }
    }
}

@Composable
private fun DetailPanel(
    panel: TvDetailViewModel.PanelContent,
    state: TvDetailViewModel.TvDetailState,
    meta: MetaFull,
    viewModel: TvDetailViewModel,
    panelFr: FocusRequester,
    onLeft: () -> Unit,
    onPlayStream: (String?, String?, String, String?, Int, Int) -> Unit,
    onOpenDetail: (String, String) -> Unit,
) {
    when (panel) {
        is TvDetailViewModel.PanelContent.EpisodesPanel -> Column {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (season in panel.seasons) {
                    val progress = state.seasonProgress[season]
                    val label = "S$season" + (progress?.let { " ${it.watched}/${it.total}" } ?: "")
                    Text(
                        label,
                        color = if (season == panel.selectedSeason) Color.White else Color.White.copy(alpha = 0.5f),
                        fontSize = 14.sp,
                        modifier = Modifier
                            .tvClickable({ viewModel.selectSeason(season) }, { viewModel.toggleSeasonWatched(season) })
                            .padding(6.dp)
                    )
                }
            }
            val items = panel.allVideos.filter { it.season == panel.selectedSeason }
            val targetIndex = items.indexOfFirst { it.episode == panel.initialEpisode }.coerceAtLeast(0)
            val content = EpisodesPanelItemContent(
                items, targetIndex, panelFr, state.watchedEpisodes,
                { viewModel.autoLaunchEpisode(it, meta.name, meta.poster) },
                { viewModel.selectEpisode(it) },
                onLeft,
                { viewModel.toggleEpisodeWatched(it) }
            )
            LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(items.size, key = { items[it].id }) { index -> content(this, index) }
            }
        }

        is TvDetailViewModel.PanelContent.AddonStreams -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(panel.addonName, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            when {
                panel.isLoading -> CircularProgressIndicator(color = Color.White)
                panel.error != null -> Text(
                    panel.error,
                    color = Color.White.copy(alpha = 0.7f),
                    modifier = Modifier.focusRequester(panelFr).tvClickable({ viewModel.retryAddonStreams() })
                )
                else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    items(panel.streams.size) { index ->
                        val stream = panel.streams[index]
                        var focused by remember { mutableStateOf(false) }
                        Text(
                            (stream.name ?: "") + "\n" + (stream.title ?: stream.description ?: ""),
                            color = Color.White,
                            fontSize = 13.sp,
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier
                                .fillMaxWidth()
                                .let { if (index == 0) it.focusRequester(panelFr) else it }
                                .tvClickable({
                                    val ep = panel.episode
                                    viewModel.selectStream(stream)
                                    onPlayStream(stream.url, stream.infoHash, meta.name, meta.poster, ep?.season ?: 0, ep?.episode ?: 0)
                                }, onFocusChanged = { focused = it })
                                .background(if (focused) Color.White.copy(alpha = 0.18f) else Color.Transparent)
                                .padding(6.dp)
                        )
                    }
                }
            }
        }

        is TvDetailViewModel.PanelContent.AudioSubs -> Column(
            modifier = Modifier.focusRequester(panelFr).tvClickable(onLeft),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            if (panel.isLoading) CircularProgressIndicator(color = Color.White)
            Text(stringResource(R.string.tv_detail_audio_subtitles), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(panel.audioLanguages.joinToString(", "), color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
            Text(panel.subtitleLanguages.joinToString(", "), color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
        }

        is TvDetailViewModel.PanelContent.CreditsPanel -> Column(
            modifier = Modifier.focusRequester(panelFr).tvClickable(onLeft),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(panel.meta.name, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            panel.meta.description?.let { Text(it, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp) }
            panel.meta.cast?.takeIf { it.isNotEmpty() }?.let { Text(it.joinToString(", "), color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp) }
            panel.meta.director?.takeIf { it.isNotEmpty() }?.let { Text(it.joinToString(", "), color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp) }
        }

        is TvDetailViewModel.PanelContent.MoreLikeThis -> Column {
            Text(stringResource(R.string.tv_detail_more_like_this), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            if (panel.isLoading) {
                CircularProgressIndicator(color = Color.White)
            } else {
                val content = MoreLikeThisItemContent(panel.items, panelFr, { onOpenDetail(it.type, it.id) }, onLeft)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(panel.items.size, key = { panel.items[it].id }) { index -> content(this, index) }
                }
            }
        }
    }
}
