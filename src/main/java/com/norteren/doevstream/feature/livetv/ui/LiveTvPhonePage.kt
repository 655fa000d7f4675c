/*
 * Builds the phone layout of the live TV screen: an optional two-chip tab bar over an extension
 * tab and the free content, plus the free content itself (a 16:9 player slot, a title row, source
 * and group chip rows, and a channel list or panel). Nearly all state comes from
 * LiveGuideViewModel flows collected as Compose state; the page keeps only view-local state such
 * as fullscreen, the zap list and the inline YouTube channel. A tap on a row calls vm.open, and
 * only a successful open updates the local zap list and inline channel. Lifecycle,
 * picture-in-picture and first-load effects pause, stop, reopen or auto-start playback through the
 * same view model.
 */
package com.norteren.doevstream.feature.livetv.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.norteren.doevstream.core.ui.playback.LocalInPip
import com.norteren.doevstream.feature.livetv.ChannelPayload
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveExtensionHost
import com.norteren.doevstream.feature.livetv.LiveFlavorSlots
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel
import com.norteren.doevstream.feature.livetv.LiveSource
import com.norteren.doevstream.feature.livetv.NowPlaying
import com.norteren.doevstream.feature.livetv.R
import com.norteren.doevstream.feature.livetv.SourceKind
import com.norteren.doevstream.feature.livetv.player.LiveAddonPlayback
import com.norteren.doevstream.feature.livetv.youtube.EmbedMode
import com.norteren.doevstream.feature.livetv.youtube.YouTubeEvent
import com.norteren.doevstream.feature.livetv.youtube.YouTubeLivePlayer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/** One tappable chip (tab, source or group). */
@Composable
internal fun Chip(text: String, selected: Boolean, compact: Boolean = false, onClick: () -> Unit) {
    // A selected chip is white with black bold text and a check mark as its accessibility state;
    // an unselected chip is translucent with an empty state. Compact mode shrinks both padding and
    // font.
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(if (selected) Color.White else Color(0x26FFFFFF))
            .semantics { stateDescription = if (selected) "\u2713" else "" }
            .clickable(onClick = onClick)
            .padding(
                horizontal = if (compact) 12.dp else 16.dp,
                vertical = if (compact) 6.dp else 9.dp,
            ),
        color = if (selected) Color.Black else LiveColors.Text,
        fontSize = if (compact) 13.sp else 15.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
    )
}

/**
 * The phone page.
 *
 * When the flavor's extension has channels, a chip bar switches between the extension's own tab
 * (tab 1) and the free content (tab 0). Without an extension, or with an empty one, the free
 * content fills the page.
 */
@Composable
fun LiveTvPhonePage(
    vm: LiveGuideViewModel,
    slots: LiveFlavorSlots,
    onOpenExternal: (String) -> Unit,
    topPadding: Dp,
    modifier: Modifier = Modifier,
) {
    // The extension is optional, so every use below goes through the null check at the early
    // return.
    val extension = slots.extension
    // Null when there is no extension. Reading the State's value recomposes the page when it
    // changes, and the first frame already reflects it.
    val extHas = extension?.hasChannels?.value == true
    // Saved across recreation; defaults to the extension tab.
    var tab by rememberSaveable { mutableIntStateOf(1) } // 1 = extension tab, 0 = free content
    // Runs on first composition and again whenever extHas flips, forcing the tab to the extension
    // when it has channels and to the free content otherwise.
    LaunchedEffect(extHas) { tab = if (extHas) 1 else 0 }
    // With no usable extension the tab bar is skipped entirely and the free content gets the full
    // top padding.
    if (extension == null || !extHas) {
        FreePhoneContent(vm, slots, onOpenExternal, topPadding, modifier)
        return
    }
    // Keyed by tab below, so each tab keeps its own saveable state (such as list scroll) while the
    // other one is shown.
    val stateHolder = rememberSaveableStateHolder()
    val entryFocus = remember { FocusRequester() }
    // The top padding is applied once here, which is why the nested free content is passed 0.dp.
    Column(modifier.fillMaxSize().background(Color(0xFF0A0A0E)).padding(top = topPadding)) {
        Row(
            Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Chip(extension.tabLabel, selected = tab == 1) { tab = 1 }
            Chip(stringResource(R.string.live_tab_free), selected = tab == 0) { tab = 0 }
        }
        // weight(1f) gives the tab content all height left under the chip bar.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            stateHolder.SaveableStateProvider(tab) {
                if (tab == 0) {
                    FreePhoneContent(vm, slots, onOpenExternal, 0.dp, Modifier.fillMaxSize())
                } else {
                    // The FocusRequester is remembered once, so the extension receives the same
                    // instance on every recomposition.
                    extension.PhoneContent(LiveExtensionHost(true, entryFocus, {}, onOpenExternal), Modifier.fillMaxSize())
                }
            }
        }
    }
}

/** The free content (player, source and group chips, channel list). Used for the free tab and
 *  as the whole page when there's no extension. */
@Composable
private fun FreePhoneContent(
    vm: LiveGuideViewModel,
    slots: LiveFlavorSlots,
    onOpenExternal: (String) -> Unit,
    topPadding: Dp,
    modifier: Modifier = Modifier,
) {
    // Needed for the Toast and for opening YouTube outside the app.
    val context = LocalContext.current
    val sources by vm.sources.collectAsState()
    val selectedSource by vm.selectedSource.collectAsState()
    val selectedGroup by vm.selectedGroup.collectAsState()
    val channels by vm.channels.collectAsState()
    val sourceLoading by vm.sourceLoading.collectAsState()
    val favorites by vm.favoriteKeys.collectAsState()
    val nowPlaying by vm.nowPlaying.collectAsState()
    val addonState by vm.addonState.collectAsState()
    val ytInfos by vm.youTube.infos.collectAsState()
    val message by vm.messages.collectAsState()

    // Plain remember, so fullscreen, the zap list and the inline channel reset on configuration
    // change, unlike autoStarted below.
    var fullscreen by remember { mutableStateOf(false) }
    // Snapshot of the list a channel was started from; fullscreen zapping uses it even after the
    // user switches source or group.
    var zapList by remember { mutableStateOf(emptyList<LiveChannel>()) }
    // Tracks a YouTube channel in the player slot even when nowPlaying is None, which is what
    // makes current fall back to it.
    var inlineYouTube by remember { mutableStateOf<LiveChannel?>(null) } // non-null while a YouTube channel plays inline
    val listState = rememberLazyListState()

    // Local state changes only when vm.open reports success, so a failed or externally handled
    // open leaves the zap list and inline channel untouched.
    fun play(channel: LiveChannel) {
        if (vm.open(channel, onOpenExternal)) {
            zapList = channels
            inlineYouTube = if (!channel.isYouTube) null else channel
        }
    }

    // Jump back to the top of the list when the source or group changes.
    LaunchedEffect(selectedSource, selectedGroup) { runCatching { listState.scrollToItem(0) } }

    // Keyed on the message value, so each new non-null message shows one short Toast and is then
    // acknowledged through vm.messageShown.
    LaunchedEffect(message) {
        message?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            vm.messageShown()
        }
    }

    // A YouTube channel stopped while the app was in the background, reopened on return.
    var stoppedYouTube by remember { mutableStateOf<LiveChannel?>(null) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val backgroundPlay by vm.backgroundPlay.collectAsState()
    // The observer below is created once per lifecycle, so it reads backgroundPlay through this
    // holder to see the latest value rather than the one captured at registration.
    val backgroundPlayState = rememberUpdatedState(backgroundPlay)
    // ON_STOP pauses unless background play is on, and always stops a YouTube channel while
    // remembering it; ON_START resumes and reopens that channel, setting it inline again only if
    // the open succeeds.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                if (!backgroundPlayState.value) vm.onPause()
                (vm.nowPlaying.value as? NowPlaying.YouTube)?.channel?.let {
                    stoppedYouTube = it
                    vm.stopPlayback()
                }
                // Cleared on every stop so the embed leaves the slot while the app is in the
                // background.
                inlineYouTube = null
            }
            if (event == Lifecycle.Event.ON_START) {
                vm.onResume()
                stoppedYouTube?.let {
                    stoppedYouTube = null
                    if (vm.open(it) { }) inlineYouTube = it
                }
            }
        }
        lifecycle.addObserver(observer)
        // Leaving the page also calls onResume, so a pause from ON_STOP is not left in place after
        // disposal.
        onDispose {
            lifecycle.removeObserver(observer)
            vm.onResume()
        }
    }
    // Runs for as long as this content stays composed and is cancelled when it leaves.
    LaunchedEffect(Unit) { vm.whilePageOpen() }

    // Start a channel once, as soon as the list has entries (waiting at most 8 s for loading).
    var autoStarted by rememberSaveable { mutableStateOf(false) }
    // Keyed on emptiness, not the list, so it fires when channels go from empty to non-empty;
    // autoStarted is saveable, so recreation does not start a second time.
    LaunchedEffect(channels.isNotEmpty()) {
        if (autoStarted || channels.isEmpty()) return@LaunchedEffect
        // withTimeoutOrNull returns null after 8000 ms, and the auto-start still proceeds; for
        // example, if loading is still true at 8 s the channel starts anyway.
        withTimeoutOrNull(8000L) { vm.sourceLoading.first { !it } }
        autoStarted = true
        // autoStart may return null, in which case the zap list and inline channel stay as they
        // were.
        vm.autoStart()?.let { ch ->
            zapList = vm.listContaining(ch) ?: channels
            inlineYouTube = if (ch.isYouTube) ch else null
        }
    }

    // Example: an inline YouTube channel played through the embed while nowPlaying is None still
    // counts as current, so its title row and highlight appear.
    val current = when (val np = nowPlaying) {
        is NowPlaying.Addon -> np.channel
        is NowPlaying.YouTube -> np.channel
        NowPlaying.None -> inlineYouTube
    }
    // The zap list is passed as a lambda, so the latest snapshot (or the channels when empty) is
    // read on demand.
    LiveOwnPlayerExtras(vm, current, nowPlaying is NowPlaying.Addon, backgroundPlay) { zapList.ifEmpty { channels } }

    // Leave fullscreen while in picture-in-picture and restore it afterwards.
    val inPip = LocalInPip.current
    // Remembers that fullscreen was on when PiP began, so only a fullscreen this effect itself
    // closed is reopened when PiP ends.
    var fullscreenBeforePip by remember { mutableStateOf(false) }
    LaunchedEffect(inPip) {
        if (inPip && fullscreen) {
            fullscreenBeforePip = true
            fullscreen = false
        } else if (!inPip && fullscreenBeforePip) {
            fullscreenBeforePip = false
            fullscreen = true
        }
    }

    Column(modifier.fillMaxSize().background(Color(0xFF0A0A0E)).padding(top = topPadding)) {
        // Only non-YouTube channels make the whole player slot a fullscreen tap target; a YouTube
        // slot hosts the embed instead.
        Box(
            Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black)
                .then(if (current != null && !current.isYouTube) Modifier.clickable { fullscreen = true } else Modifier),
            contentAlignment = Alignment.Center,
        ) {
            // The slot is left empty in fullscreen or PiP, so no second inline player is composed
            // at the same time.
            if (!fullscreen && !inPip) {
                if (nowPlaying is NowPlaying.Addon) {
                    AddonPlayerSurface(vm.playback, Modifier.fillMaxSize())
                    // Loading shows the channel loading overlay over the surface; Failed shows a
                    // text; other states show only the surface.
                    when (addonState) {
                        is LiveAddonPlayback.State.Loading ->
                            ChannelLoading((nowPlaying as NowPlaying.Addon).channel, null)
                        is LiveAddonPlayback.State.Failed ->
                            Text(stringResource(R.string.live_stream_failed), color = Color.White)
                        else -> {}
                    }
                } else if (current?.payload is ChannelPayload.YouTube) {
                    // Smart-cast to ChannelPayload.YouTube by the check above.
                    val tube = current.payload
                    val info = ytInfos[tube.channelId]
                    // Reset to null when the channel key or the known video id changes, so a new
                    // channel or video gets a fresh embed attempt.
                    var errorCode by remember(current.key, info?.videoId) { mutableStateOf<Int?>(null) }
                    if (errorCode == null) {
                        // With a known video id the embed plays that video; otherwise it uses the
                        // channel's live mode.
                        YouTubeLivePlayer(
                            tube.channelId,
                            Modifier.fillMaxSize(),
                            mode = if (info?.videoId != null) EmbedMode.VideoId else EmbedMode.ChannelLive,
                            videoId = info?.videoId,
                        ) { event ->
                            if (event is YouTubeEvent.State) {
                                // 1 = playing
                                if (event.state == 1) vm.onYouTubePlaying(current)
                            } else if (event is YouTubeEvent.Error) {
                                // Any embed error replaces the player with the refusal panel until
                                // the key or video id changes.
                                errorCode = event.code
                            }
                        }
                    } else {
                        // Passes the video id when known, else only the channel id.
                        YouTubeRefused { openInYouTube(context, tube.channelId, info?.videoId) }
                    }
                } else {
                    // Shown when nothing playable is current, including when current is a
                    // non-YouTube channel that is not in NowPlaying.Addon.
                    CircularProgressIndicator(color = LiveColors.Accent)
                }
            }
        }
        if (current != null) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    // Only YouTube channels have fetched info; the subtitle otherwise falls back
                    // to the "provided by" text.
                    val info = (current.payload as? ChannelPayload.YouTube)?.let { ytInfos[it.channelId] }
                    Text(
                        current.name,
                        color = LiveColors.Text,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Text(
                        info?.title ?: stringResource(R.string.live_provided_by, current.provider),
                        color = LiveColors.TextDim,
                        fontSize = 13.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                Icon(
                    Icons.Filled.Fullscreen,
                    stringResource(R.string.live_fullscreen),
                    Modifier.size(40.dp).clip(RoundedCornerShape(20.dp))
                        .clickable {
                            // An inline YouTube channel not yet opened through the view model
                            // (nowPlaying None) is opened first so fullscreen has something
                            // playing.
                            if (current.isYouTube && nowPlaying == NowPlaying.None) vm.open(current) { }
                            fullscreen = true
                        }
                        .padding(8.dp),
                    tint = Color.White,
                )
            }
        }
        // Prepends a pseudo-source with key "affiliates" when the flavor provides affiliates; the
        // same key is checked below to show the panel.
        val sourceChips = listOfNotNull(
            slots.affiliates?.let { LiveSource("affiliates", SourceKind.Affiliates, it.title) },
        ) + sources
        LazyRow(
            Modifier.padding(top = 8.dp),
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips are keyed by source key, so keys must be unique across the affiliates chip and
            // the sources.
            items(sourceChips, key = { it.key }) { source ->
                Chip(source.title, selected = source.key == selectedSource, compact = true) {
                    vm.selectSource(source.key)
                }
            }
        }
        // Groups come from the selected source; an unknown or pseudo source yields none and the
        // group row is hidden.
        val groups = sources.firstOrNull { it.key == selectedSource }?.groups ?: emptyList()
        if (groups.isNotEmpty()) {
            LazyRow(
                Modifier.padding(top = 8.dp),
                contentPadding = PaddingValues(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(groups, key = { it.key }) { group ->
                    Chip(group.title, selected = group.key == selectedGroup, compact = true) {
                        vm.selectGroup(group.key)
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // Branch order matters: the affiliates panel wins, the spinner shows only while loading
        // with an empty list (so a reloading list stays visible), then the list, then an empty
        // message.
        if (selectedSource == "affiliates" && slots.affiliates != null) {
            Box(Modifier.padding(horizontal = 12.dp)) {
                AffiliatePanel(slots.affiliates, true) { false }
            }
        } else if (sourceLoading && channels.isEmpty()) {
            Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = LiveColors.Accent)
            }
        } else if (channels.isNotEmpty()) {
            // Shares listState with the scroll-to-top effect above.
            LazyColumn(state = listState, contentPadding = PaddingValues(bottom = 96.dp)) {
                items(channels, key = { it.key }) { ch ->
                    val info = (ch.payload as? ChannelPayload.YouTube)?.let { ytInfos[it.channelId] }
                    PhoneChannelRow(
                        channel = ch,
                        nowText = info?.title ?: stringResource(R.string.live_provided_by, ch.provider),
                        thumbnail = info?.thumbnailUrl,
                        favorite = ch.key in favorites,
                        playing = ch.key == current?.key,
                        onClick = { play(ch) },
                        onLongClick = { vm.toggleFavorite(ch) },
                    )
                }
            }
        } else {
            // Favorites and recents get their own empty messages; every other key shares the
            // generic one.
            val key = selectedSource
            Text(
                stringResource(
                    when (key) {
                        "favorites" -> R.string.live_empty_favorites
                        "recents" -> R.string.live_empty_recents
                        else -> R.string.live_empty_source
                    },
                ),
                modifier = Modifier.padding(24.dp),
                color = LiveColors.TextDim,
                fontSize = 15.sp,
            )
        }
    }
    // Composed after the column, so the fullscreen player sits over the whole page.
    if (fullscreen) {
        LiveFullscreen(vm, zapList.ifEmpty { channels }, true) {
            fullscreen = false
            // On exit, an inline YouTube channel is kept in the slot: the one the view model is
            // playing if any, otherwise the previous inline channel.
            inlineYouTube = (vm.nowPlaying.value as? NowPlaying.YouTube)?.channel ?: inlineYouTube
        }
    }
}

/**
 * One list row: a 96×56 thumbnail box with badge and favorite star, then name, a "now" line and a
 * fixed "next" line. A playing row gets a tinted background and an accent border on the thumbnail.
 */
@Composable
private fun PhoneChannelRow(
    channel: LiveChannel,
    nowText: String,
    thumbnail: String?,
    favorite: Boolean,
    playing: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    // Read into the thumbnail's content description, so screen readers hear the name and the
    // favorite action.
    val favoriteLabel = stringResource(if (favorite) R.string.live_favorite_remove else R.string.live_favorite_add)
    Row(
        Modifier.fillMaxWidth()
            .clickable(onClick = onClick)
            .background(if (playing) Color(0x22E50914) else Color.Transparent)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both tap and long press on the thumbnail call onLongClick and toggle the favorite, while
        // taps elsewhere on the row call onClick.
        Box(
            Modifier.width(96.dp).height(56.dp).clip(RoundedCornerShape(8.dp)).background(Color(0x26FFFFFF))
                .then(if (playing) Modifier.border(2.dp, LiveColors.Accent, RoundedCornerShape(8.dp)) else Modifier)
                .semantics { contentDescription = channel.name + ". " + favoriteLabel }
                .combinedClickable(onClick = onLongClick, onLongClick = onLongClick),
            contentAlignment = Alignment.Center,
        ) {
            // The fetched thumbnail is used only for channels without a logo; the badge is drawn
            // over it either way.
            if (thumbnail != null && channel.logo == null) {
                AsyncImage(
                    model = thumbnail,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            ChannelBadge(channel, false, true, showName = false)
            if (favorite) {
                Text(
                    "\u2605",
                    modifier = Modifier.align(Alignment.TopEnd).padding(3.dp),
                    color = LiveColors.Star,
                    fontSize = 14.sp,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                channel.name,
                color = LiveColors.Text,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                stringResource(R.string.live_now) + "  " + nowText,
                color = LiveColors.Text.copy(alpha = 0.85f),
                fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The "next" line always shows the no-schedule text; no schedule data reaches this
            // row.
            Text(
                stringResource(R.string.live_next) + "  " + stringResource(R.string.live_no_schedule),
                color = LiveColors.TextDim,
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
    }
}

/** Shown in the player slot when the YouTube embed refuses to play; offers opening YouTube. */
@Composable
private fun YouTubeRefused(onOpen: () -> Unit) {
    // Nearly opaque background so it covers the player slot fully.
    Column(
        Modifier.fillMaxSize().background(Color(0xF20A0A0E)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            stringResource(R.string.live_youtube_failed),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(12.dp))
        // The whole pill is the tap target for onOpen.
        Text(
            stringResource(R.string.live_open_in_youtube),
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(Color.White)
                .clickable(onClick = onOpen)
                .padding(horizontal = 20.dp, vertical = 10.dp),
            color = Color.Black,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
