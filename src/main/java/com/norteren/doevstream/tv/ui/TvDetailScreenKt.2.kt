package com.norteren.doevstream.tv.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.core.database.entity.WatchHistoryEntity
import com.norteren.doevstream.core.network.model.Episode
import com.norteren.doevstream.core.network.model.MetaFull
import com.norteren.doevstream.tv.ui.components.dpad
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.theme.TvColors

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
