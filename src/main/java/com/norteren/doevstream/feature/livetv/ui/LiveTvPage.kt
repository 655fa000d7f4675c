/*
 * Builds the ten-foot live TV screen in Compose: a sources wheel on the left, and on the right an
 * info panel over a timeline guide of channel rows, with a fullscreen player layered on top once a
 * channel opens. Guide data comes from flows on LiveGuideViewModel collected as Compose state,
 * while local state tracks focus, the zap list and whether fullscreen is showing. Focus passes
 * from the wheel to the guide rows and back again. When an extension reports channels, a mini tab
 * bar above switches between the extension's content and the free guide. Lifecycle events,
 * picture-in-picture and an input idle timer decide when playback pauses, reopens or goes
 * fullscreen.
 */
package com.norteren.doevstream.feature.livetv.ui

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import com.norteren.doevstream.core.ui.playback.LocalInPip
import com.norteren.doevstream.core.ui.util.SidePanelOpen
import com.norteren.doevstream.feature.livetv.AffiliateSection
import com.norteren.doevstream.feature.livetv.ChannelPayload
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveExtension
import com.norteren.doevstream.feature.livetv.LiveExtensionHost
import com.norteren.doevstream.feature.livetv.LiveFlavorSlots
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel
import com.norteren.doevstream.feature.livetv.LiveSource
import com.norteren.doevstream.feature.livetv.NowPlaying
import com.norteren.doevstream.feature.livetv.Programme
import com.norteren.doevstream.feature.livetv.R
import com.norteren.doevstream.feature.livetv.SourceKind
import com.norteren.doevstream.feature.livetv.YouTubeLiveInfo
import com.norteren.doevstream.feature.livetv.apps.FreeAppLauncher
import com.norteren.doevstream.feature.livetv.catalog.FreeApp
import com.norteren.doevstream.feature.livetv.player.LiveAddonPlayback
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Fixed width of the sources wheel column. The guide takes the rest of the row through weight(1f).
 */
val SOURCES_PANEL_WIDTH = 115.dp

/**
 * Ten seconds without any key or pointer input before a playing addon channel behind the guide is
 * promoted to fullscreen by the idle effect.
 */
const val GUIDE_IDLE_MS = 10_000L

/**
 * Shows the section title, its disclosure and a horizontally scrolling row of cards. Each tile
 * gets the same onLeaveLeft callback, which decides where focus goes when the user moves left out
 * of the row.
 */
@Composable
fun AffiliatePanel(
    section: AffiliateSection,
    isTvLayout: Boolean,
    onLeaveLeft: () -> Boolean
) {
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().padding(top = 8.dp)) {
        Text(section.title, color = LiveColors.Text, fontSize = if (isTvLayout) 22.sp else 30.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(section.disclosure, color = LiveColors.TextDim, fontSize = if (isTvLayout) 13.sp else 16.sp)
        Spacer(Modifier.height(16.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Keying by card id keeps each remembered interaction source with its own card if the
            // list changes.
            items(section.cards, key = { it.id }) { card ->
                val interaction = remember { MutableInteractionSource() }
                val focused by interaction.collectIsFocusedAsState()
                AffiliateCardTile(card, section, isTvLayout, focused, interaction, context, onLeaveLeft)
            }
        }
    }
}

/**
 * The free guide. The sources wheel owns entryRequester, so Back or Left from a guide row returns
 * focus there, and onBack leaves the page from the wheel. The page itself holds only focus and
 * layout state, and every selection or playback action goes through the model.
 */
@Composable
private fun FreeTenFootContent(
    model: LiveGuideViewModel,
    isTvLayout: Boolean,
    entryRequester: FocusRequester,
    onBack: () -> Unit,
    onOpenExternal: (String) -> Unit,
    slots: LiveFlavorSlots,
    modifier: Modifier = Modifier,
    topInset: Dp = 0.dp
) {
    val context = LocalContext.current
    val reduceMotion = rememberReduceMotion()
    val sources by model.sources.collectAsState()
    val selectedSource by model.selectedSource.collectAsState()
    val selectedGroup by model.selectedGroup.collectAsState()
    val channels by model.channels.collectAsState()
    val loading by model.sourceLoading.collectAsState()
    val favoriteKeys by model.favoriteKeys.collectAsState()
    val nowPlaying by model.nowPlaying.collectAsState()
    val guideBackdrop by model.guideBackdrop.collectAsState()
    val youTubeInfos by model.youTube.infos.collectAsState()
    val message by model.messages.collectAsState()
    val now = rememberNow()
    var fullscreen by remember { mutableStateOf(false) }
    // Snapshot of the channel list the fullscreen player zaps through. It is taken when a channel
    // opens, so changing the source in the guide afterwards does not change the zap order.
    var zapList by remember { mutableStateOf(emptyList<LiveChannel>()) }
    var sourcesFocused by remember { mutableStateOf(false) }
    var guideFocused by remember { mutableStateOf(false) }
    var focusedKey by remember { mutableStateOf<String?>(null) }
    // One focus requester per channel key. rowFR creates it on first use, and a key gets the same
    // requester on every later call, so rows and the focus-restoring code share it.
    val rowFRs = remember { mutableStateMapOf<String, FocusRequester>() }
    val listState = rememberLazyListState()

    fun rowFR(key: String): FocusRequester = rowFRs.getOrPut(key) { FocusRequester() }

    // Keyed on the message, so each new message shows one toast and is then reported as shown to
    // the model.
    LaunchedEffect(message) {
        message?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            model.messageShown()
        }
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    var resumeChannel by remember { mutableStateOf<LiveChannel?>(null) }
    // Filled in below; lets the lifecycle observer reopen a channel through the current openChannel.
    val openRef = remember { arrayOf<(LiveChannel) -> Unit>({ }) }
    val backgroundPlay by model.backgroundPlay.collectAsState()
    // The lifecycle observer is created once, so it reads backgroundPlay through this updated
    // state rather than through a value captured at creation.
    val currentBackgroundPlay by rememberUpdatedState(backgroundPlay)
    val inPip = LocalInPip.current

    val channel = (nowPlaying as? NowPlaying.Addon)?.channel
    val inAddonPlay = nowPlaying is NowPlaying.Addon
    // The last argument is a lambda, so the zap list is read when it is called and falls back to
    // the guide's channels if no snapshot exists yet.
    LiveOwnPlayerExtras(model, channel, inAddonPlay, backgroundPlay) { zapList.ifEmpty { channels } }

    // Entering picture-in-picture drops fullscreen but remembers it, and leaving restores it. With
    // fullscreen on, entering PiP sets the flag and clears fullscreen; on exit the flag clears and
    // fullscreen is true again. Fullscreen that was off stays off.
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

    // On stop, playback pauses unless background play is enabled, and a playing YouTube channel is
    // always stopped and kept in resumeChannel. On start, the model resumes and the kept channel
    // reopens through openRef, which points at the latest openChannel.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                if (!currentBackgroundPlay) model.onPause()
                (model.nowPlaying.value as? NowPlaying.YouTube)?.channel?.let { playing ->
                    // YouTube can't keep playing in the background; remember it and reopen on start.
                    resumeChannel = playing
                    fullscreen = false
                    model.stopPlayback()
                }
            }
            if (event == Lifecycle.Event.ON_START) {
                model.onResume()
                resumeChannel?.let {
                    // The channel is cleared before reopening, so each stop leads to at most one
                    // reopen.
                    resumeChannel = null
                    openRef[0](it)
                }
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // Rebuilt only when the source list, the expanded source or the affiliate section changes.
    val entries = remember(sources, selectedSource, slots.affiliates) {
        sourceEntries(sources, selectedSource, slots.affiliates)
    }
    // Prefers the entry matching both source and group, then the source's own row, then index 0.
    // With selectedSource "news" and selectedGroup "sports" listed, that group row is used. With
    // the group missing, the "news" row is used, since sourceEntries puts a source before its
    // groups. With no match at all, the first entry is used.
    val wheelIndex = entries.indexOfFirst { it.source.key == selectedSource && it.groupKey == selectedGroup }
        .takeIf { it >= 0 }
        ?: entries.indexOfFirst { it.source.key == selectedSource }.coerceAtLeast(0)
    // Matches the key of the extra entry that sourceEntries appends for the affiliate section.
    val showAffiliates = selectedSource == "affiliates"

    // Only a true result from model.open snapshots the zap list and shows fullscreen. A false
    // result leaves the guide as it is.
    fun openChannel(target: LiveChannel) {
        if (model.open(target, onOpenExternal)) {
            zapList = channels
            fullscreen = true
        }
    }
    // Reassigned on every composition, so the lifecycle observer always calls an openChannel that
    // sees the current channels.
    openRef[0] = { openChannel(it) }

    // Runs for as long as this content stays composed and is cancelled when it leaves.
    LaunchedEffect(Unit) { model.whilePageOpen() }

    var autoTried by remember { mutableStateOf(false) }
    // Keyed on whether the list is empty, so it reruns only when channels appear or disappear, and
    // autoTried limits the attempt to one. After 1.2 s it waits up to 8 s for loading to finish,
    // then continues even if the wait timed out. The recent channel gets guide focus and its own
    // list as the zap list. Only a YouTube channel goes fullscreen here; an addon channel plays
    // behind the guide until the idle timer promotes it.
    LaunchedEffect(channels.isNotEmpty()) {
        if (autoTried || channels.isEmpty() || fullscreen) return@LaunchedEffect
        autoTried = true
        delay(1200)
        withTimeoutOrNull(8000) { model.sourceLoading.first { !it } }
        val recent = model.autoStartRecent() ?: return@LaunchedEffect
        focusedKey = recent.key
        zapList = model.listContaining(recent) ?: channels
        if (recent.isYouTube) fullscreen = true
    }

    LaunchedEffect(selectedSource, selectedGroup) {
        // Any failure to scroll is ignored.
        runCatching { listState.scrollToItem(0) }
    }

    val scope = rememberCoroutineScope()

    // Moves focus from the sources wheel into the guide, on the focused row or the first one.
    fun focusGuide(): Boolean {
        // Falls back to the first row when the focused key is no longer listed. With no channels,
        // nothing is launched, but the function still returns true so the key press counts as
        // handled.
        val idx = channels.indexOfFirst { it.key == focusedKey }.takeIf { it >= 0 } ?: 0
        val key = channels.getOrNull(idx)?.key
        if (key != null) {
            scope.launch {
                // Scrolls only when the target row is off screen. The short delay gives the list
                // time to compose the row after the scroll, and an error from requesting focus on
                // a requester that isn't attached yet is swallowed.
                if (listState.layoutInfo.visibleItemsInfo.none { it.index == idx }) {
                    runCatching { listState.scrollToItem(idx) }
                }
                delay(40)
                try {
                    rowFR(key).requestFocus()
                } catch (_: Throwable) {
                }
            }
        }
        return true
    }

    // Set when fullscreen closes. The effect also reruns when channels change, and it gives up and
    // clears the key as soon as that channel is not in the current list.
    var restoreRowKey by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(restoreRowKey, channels) {
        val key = restoreRowKey ?: return@LaunchedEffect
        val idx = channels.indexOfFirst { it.key == key }
        if (idx < 0) {
            restoreRowKey = null
            return@LaunchedEffect
        }
        runCatching { listState.scrollToItem(idx) }
        // Same pattern as focusGuide: scroll, wait for the row to compose, then focus it. The key
        // is cleared afterwards so the effect does not repeat.
        delay(60)
        try {
            rowFR(key).requestFocus()
        } catch (_: Throwable) {
        }
        restoreRowKey = null
    }

    // These two Back handlers are disabled while fullscreen is showing. In the guide, Back returns
    // to the wheel; on the wheel, Back leaves the page.
    BackHandler(guideFocused && !fullscreen) {
        try {
            entryRequester.requestFocus()
        } catch (_: Throwable) {
        }
    }
    BackHandler(sourcesFocused && !fullscreen) { onBack() }

    Box(modifier.fillMaxSize().background(Color(0xFF0A0A0E))) {
        // Behind the guide there is either the live addon video (not in fullscreen or PiP), a
        // still backdrop, or nothing in fullscreen. scrim takes the value of the chosen branch and
        // later decides whether the dark overlay, padding and dimming are applied.
        val video = nowPlaying is NowPlaying.Addon && !fullscreen && !inPip
        val scrim = if (video) {
            AddonPlayerSurface(model.playback, Modifier.fillMaxSize(), true)
            true
        } else if (!fullscreen) {
            // The backdrop is the focused row, otherwise the model's guide backdrop, otherwise the
            // first channel. App channels pass null, and YouTube channels add their cached
            // thumbnail.
            val backdrop = channels.firstOrNull { it.key == focusedKey } ?: guideBackdrop ?: channels.firstOrNull()
            val thumbnail = (backdrop?.payload as? ChannelPayload.YouTube)?.let { youTubeInfos[it.channelId]?.thumbnail }
            ChannelBackdrop(backdrop?.takeIf { !it.isApp }, thumbnail, Modifier.fillMaxSize())
        } else {
            false
        }
        if (scrim) {
            Box(Modifier.fillMaxSize().background(if (video) LiveColors.ScrimWholeVideo else LiveColors.ScrimWhole))
        }

        // Holds the nanoTime of the latest key or pointer input. As a key of the idle effect, each
        // new input restarts the ten-second countdown.
        var lastInput by remember { mutableStateOf(0L) }
        val panelOpen by SidePanelOpen.state
        // After a stretch without input the playing addon channel goes fullscreen.
        LaunchedEffect(video, lastInput, fullscreen, panelOpen) {
            // Only playback that has not failed is promoted. An empty zap list becomes the guide's
            // channels. If the playing channel is missing from the zap list but present in the
            // guide, the zap list is also replaced, so the player can find it.
            if (!video || fullscreen || panelOpen) return@LaunchedEffect
            delay(GUIDE_IDLE_MS)
            val playing = (model.nowPlaying.value as? NowPlaying.Addon)?.channel
            val failed = model.playback.state.value is LiveAddonPlayback.State.Failed
            if (playing != null && !failed) {
                if (zapList.isEmpty()) {
                    zapList = channels
                } else if (zapList.none { it.key == playing.key } && channels.any { it.key == playing.key }) {
                    zapList = channels
                }
                fullscreen = true
            }
        }

        Box(
            Modifier
                .fillMaxSize()
                .onPreviewKeyEvent {
                    // Returns false, so keys still reach the wheel and rows; this only records the
                    // time.
                    lastInput = System.nanoTime()
                    false
                }
                .pointerInput(Unit) {
                    awaitPointerEventScope {
                        while (true) {
                            // Reading the Initial pass sees each touch before children do, and
                            // events are never consumed, so taps still work.
                            awaitPointerEvent(PointerEventPass.Initial)
                            lastInput = System.nanoTime()
                        }
                    }
                }
        ) {
            Column(Modifier.fillMaxSize().padding(top = topInset)) {
                Row(
                    Modifier.fillMaxSize().padding(
                        start = if (isTvLayout) 12.dp else 24.dp,
                        end = if (isTvLayout) 12.dp else 24.dp,
                        bottom = 12.dp
                    )
                ) {
                    val wheelTitle = stringResource(R.string.live_sources)
                    val itemHeight = if (isTvLayout) 56.dp else 64.dp
                    // The wheel is zoomed on TV layout, while it has focus, or while the guide
                    // does not have focus.
                    val wheelModifier = Modifier
                        .width(SOURCES_PANEL_WIDTH)
                        .fillMaxHeight()
                        .columnZoom(isTvLayout || sourcesFocused || !guideFocused, reduceMotion, 0f, scrim)
                        .then(Modifier)
                        .then(if (scrim) Modifier.padding(horizontal = 4.dp) else Modifier)
                    // Both index callbacks ignore indexes outside entries and select that entry's
                    // source and group. The second one also moves focus into the guide, but only
                    // outside TV layout.
                    LiveWheel(
                        entries,
                        wheelIndex,
                        { i -> entries.getOrNull(i)?.let { model.selectSource(it.source.key, it.groupKey) } },
                        { i ->
                            entries.getOrNull(i)?.let { model.selectSource(it.source.key, it.groupKey) }
                            if (!isTvLayout) focusGuide()
                        },
                        { it.title },
                        wheelModifier,
                        wheelTitle,
                        itemHeight,
                        touch = isTvLayout,
                        focusRequester = entryRequester,
                        onFocusChanged = { sourcesFocused = it },
                        onKey = { key ->
                            when (key) {
                                Key.DirectionLeft -> {
                                    onBack()
                                    true
                                }
                                Key.DirectionRight -> focusGuide()
                                else -> true
                            }
                        }
                    ) { entry, state -> WheelEntryView(entry, state, isTvLayout) }
                    Spacer(Modifier.width(if (isTvLayout) 8.dp else 10.dp))
                    // hasFocus is true while any row inside the column is focused. That drives the
                    // guide's Back handler, its zoom and, with a scrim, its dimming.
                    val guideModifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .onFocusChanged { guideFocused = it.hasFocus }
                        .columnZoom(isTvLayout || guideFocused, reduceMotion, 1f, scrim)
                        .then(Modifier)
                        .then(if (scrim) Modifier.contentDim(isTvLayout || guideFocused) else Modifier)
                        .then(if (scrim) Modifier.padding(start = 16.dp, top = 12.dp, end = 12.dp) else Modifier)
                    Column(guideModifier) {
                        // The guide shows unless the affiliate entry is selected and a section
                        // exists; with no section it falls back to the guide.
                        if (!showAffiliates || slots.affiliates == null) {
                            // Describes the focused row, or the first channel when no row is
                            // focused.
                            val infoChannel = channels.firstOrNull { it.key == focusedKey } ?: channels.firstOrNull()
                            val app: FreeApp? = infoChannel?.let { model.appFor(it) }
                            val info: YouTubeLiveInfo? =
                                (infoChannel?.payload as? ChannelPayload.YouTube)?.let { youTubeInfos[it.channelId] }
                            val programme: Programme? = infoChannel?.let { programmesFor(it, info, app?.name).first() }
                            // Counts as installed when the channel has no app, or when no package
                            // is known for the app. Only a known package that is absent reads as
                            // false.
                            val installed = app?.let { FreeAppLauncher.packageFor(context, it) }
                                ?.let { FreeAppLauncher.isInstalled(context, it) } ?: true
                            LiveInfoPanel(
                                infoChannel,
                                programme,
                                app?.name,
                                installed,
                                true,
                                Modifier.height(if (isTvLayout) 120.dp else 140.dp).padding(bottom = 8.dp)
                            )
                            val slotWidth = if (isTvLayout) 150.dp else 200.dp
                            Box(Modifier.fillMaxSize()) {
                                Column(Modifier.fillMaxSize()) {
                                    GuideTimeline(now, slotWidth, isTvLayout, Modifier.zIndex(1f))
                                    Spacer(Modifier.height(4.dp))
                                    // Three states: a spinner while loading with no rows, an empty
                                    // message chosen by the source key ("favorites", "recents" or
                                    // any other source), or the list.
                                    if (loading && channels.isEmpty()) {
                                        GuideMessage(stringResource(R.string.live_loading), true)
                                    } else if (channels.isEmpty()) {
                                        GuideMessage(
                                            stringResource(
                                                when (selectedSource) {
                                                    "favorites" -> R.string.live_empty_favorites
                                                    "recents" -> R.string.live_empty_recents
                                                    else -> R.string.live_empty_source
                                                }
                                            )
                                        )
                                    } else {
                                        LazyColumn(Modifier.fillMaxSize().clipToBounds(), state = listState) {
                                            // Rows are keyed by channel key, so their focus
                                            // requesters and position follow the channel when the
                                            // list changes.
                                            itemsIndexed(channels, key = { _, row -> row.key }) { index, row ->
                                                val rowInfo = (row.payload as? ChannelPayload.YouTube)
                                                    ?.let { youTubeInfos[it.channelId] }
                                                GuideRow(
                                                    channel = row,
                                                    programmes = programmesFor(row, rowInfo, model.appFor(row)?.name),
                                                    now = now,
                                                    slotWidth = slotWidth,
                                                    touch = isTvLayout,
                                                    isFavorite = row.key in favoriteKeys,
                                                    isFirst = index == 0,
                                                    modifier = Modifier
                                                        .focusRequester(rowFR(row.key))
                                                        .onFocusChanged { if (it.isFocused) focusedKey = row.key },
                                                    onClick = { openChannel(row) },
                                                    onLongClick = {
                                                        // A row of Favorites leaves the list: the focus goes to the sources wheel, which the held key can't open.
                                                        if (selectedSource == "favorites") runCatching { entryRequester.requestFocus() }
                                                        ToggleFavoriteAction(model, row)()
                                                    },
                                                    onLeft = {
                                                        try {
                                                            // Moving left out of a row returns focus to the
                                                            // sources wheel.
                                                            entryRequester.requestFocus()
                                                        } catch (_: Throwable) {
                                                        }
                                                    },
                                                    onBack = onBack
                                                )
                                            }
                                        }
                                    }
                                }
                                // The now line is drawn over the rows and padded down to clear the
                                // timeline header. It is shown only when there are rows.
                                if (channels.isNotEmpty()) {
                                    NowLine(
                                        now,
                                        slotWidth,
                                        Modifier.fillMaxSize().padding(top = if (isTvLayout) 28.dp else 36.dp)
                                    )
                                }
                            }
                        } else {
                            // Moving left out of the affiliate cards focuses the wheel and reports
                            // the key as handled.
                            AffiliatePanel(slots.affiliates, isTvLayout) {
                                try {
                                    entryRequester.requestFocus()
                                } catch (_: Throwable) {
                                }
                                true
                            }
                        }
                    }
                }
            }
        }
        if (fullscreen) {
            // Closing fullscreen leaves it in the model and then picks the channel to land on: the
            // current channel, otherwise the guide backdrop. Setting restoreRowKey triggers the
            // effect that scrolls to that row and focuses it.
            LiveFullscreen(model, zapList, isTvLayout) {
                fullscreen = false
                model.leaveFullscreen()
                val current = model.currentChannel() ?: model.guideBackdrop.value
                current?.key?.let { key ->
                    focusedKey = key
                    restoreRowKey = key
                }
            }
        }
    }
}

/**
 * Centred status text under the timeline, with an optional spinner above it.
 */
@Composable
private fun GuideMessage(text: String, spinner: Boolean = false) {
    Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.TopCenter) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            if (spinner) {
                CircularProgressIndicator(color = LiveColors.Accent)
                Spacer(Modifier.height(12.dp))
            }
            Text(text, color = LiveColors.TextDim, fontSize = 18.sp)
        }
    }
}

/**
 * Tab bar driven by the D-pad. The row itself takes focusRequester and passes focus to the
 * selected tab. Focusing a tab selects it. Up and Down go to the callers, while Left and Right
 * move between tabs. Requesters are rebuilt when the number of labels changes.
 */
@Composable
fun LiveMiniTabBar(
    labels: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    isTvLayout: Boolean,
    focusRequester: FocusRequester,
    onUp: () -> Unit,
    onDown: () -> Unit
) {
    val requesters = remember(labels.size) { List(labels.size) { FocusRequester() } }
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    Row(
        Modifier
            .padding(start = if (isTvLayout) 12.dp else 24.dp, end = if (isTvLayout) 12.dp else 24.dp, bottom = 6.dp)
            .focusRequester(focusRequester)
            .onFocusChanged {
                // Focus landing on the bar itself is handed to the selected tab.
                if (it.isFocused) {
                    try {
                        requesters[selected].requestFocus()
                    } catch (_: Throwable) {
                    }
                }
            }
            .focusable(),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        labels.forEachIndexed { index, label ->
            val interaction = remember { MutableInteractionSource() }
            val focused by interaction.collectIsFocusedAsState()
            val on = index == selected
            LaunchedEffect(focused) {
                // Focus is enough to select a tab, so moving along the bar switches content
                // without pressing select.
                if (focused && !on) onSelect(index)
            }
            val color = if (focused) Color.Black else if (on) Color.White else LiveColors.TextDim
            Text(
                label,
                Modifier
                    .focusRequester(requesters[index])
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        when (event.key) {
                            Key.DirectionUp -> {
                                onUp()
                                true
                            }
                            Key.DirectionDown -> {
                                onDown()
                                true
                            }
                            Key.DirectionLeft, Key.DirectionRight -> {
                                // In RTL the direction is mirrored. Right in LTR gives true !=
                                // false, which is forward to index + 1. Right in RTL gives true !=
                                // true, which is backward to index - 1.
                                val forward = (event.key == Key.DirectionRight) != rtl
                                val next = if (forward) index + 1 else index - 1
                                // At either end the press is still consumed, so focus does not
                                // leave the bar sideways.
                                if (next in labels.indices) {
                                    try {
                                        requesters[next].requestFocus()
                                    } catch (_: Throwable) {
                                    }
                                }
                                true
                            }
                            else -> false
                        }
                    }
                    .clip(RoundedCornerShape(18.dp))
                    .background(if (focused) Color.White else if (on) Color(0x40FFFFFF) else Color.Transparent)
                    .semantics { stateDescription = if (on) "\u2713" else "" }
                    .clickable(interaction, null) { onSelect(index) }
                    .padding(horizontal = 16.dp, vertical = 7.dp),
                color = color,
                fontSize = if (isTvLayout) 15.sp else 18.sp,
                fontWeight = if (on) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}

/**
 * Without an extension, or while it has no channels, this shows the free guide directly with the
 * page's own focus requester. Otherwise it stacks a tab bar over either the extension's content or
 * the free guide. Internal tab 1 is the extension and shows as bar index 0; tab 0 is the free
 * guide and shows as bar index 1.
 */
@Composable
fun LiveTvTenFootPage(
    model: LiveGuideViewModel,
    slots: LiveFlavorSlots,
    isTvLayout: Boolean,
    entryRequester: FocusRequester,
    onBack: () -> Unit,
    onOpenExternal: (String) -> Unit,
    modifier: Modifier = Modifier,
    topInset: Dp = 0.dp
) {
    val extension: LiveExtension? = slots.extension
    val hasChannels = extension?.hasChannels?.value == true
    val showBar = extension != null && hasChannels
    // 1 shows the extension's content, 0 the free guide.
    var tab by rememberSaveable { mutableIntStateOf(1) }
    // The effect also runs on first composition, so whenever the bar is shown the page opens on
    // the extension tab, overriding a saved tab.
    LaunchedEffect(showBar) { tab = if (showBar) 1 else 0 }
    if (extension == null || !showBar) {
        FreeTenFootContent(model, isTvLayout, entryRequester, onBack, onOpenExternal, slots, modifier, topInset)
        return
    }
    // Keeps each tab's saveable state, keyed by tab number, while the other tab is showing.
    val stateHolder = rememberSaveableStateHolder()
    val contentRequester = remember { FocusRequester() }
    val density = LocalDensity.current
    // Starts from an estimate and is replaced by the measured bar height, so contentTop pushes the
    // content just below the bar.
    var barHeight by remember { mutableStateOf(if (isTvLayout) 48.dp else 56.dp) }
    Box(modifier.fillMaxSize().background(Color(0xFF0A0A0E))) {
        // Back from either tab's content focuses entryRequester, which the bar uses, so focus
        // lands on the selected tab.
        val onContentBack: () -> Unit = {
            try {
                entryRequester.requestFocus()
            } catch (_: Throwable) {
            }
        }
        val contentTop = topInset + barHeight
        stateHolder.SaveableStateProvider(tab) {
            if (tab == 0) {
                FreeTenFootContent(model, isTvLayout, contentRequester, onContentBack, onOpenExternal, slots, Modifier.fillMaxSize(), contentTop)
            } else {
                extension.TenFootContent(
                    LiveExtensionHost(isTvLayout, contentRequester, onContentBack, onOpenExternal, contentTop),
                    Modifier.fillMaxSize()
                )
            }
        }
        Box(
            Modifier
                .padding(top = topInset)
                .onSizeChanged { barHeight = with(density) { it.height.toDp() } }
        ) {
            // Down from the bar focuses the content through contentRequester, which both tabs'
            // content receives.
            LiveMiniTabBar(
                listOf(extension.tabLabel, stringResource(R.string.live_tab_free)),
                if (tab == 1) 0 else 1,
                { tab = if (it == 0) 1 else 0 },
                isTvLayout,
                entryRequester,
                onBack
            ) {
                try {
                    contentRequester.requestFocus()
                } catch (_: Throwable) {
                }
            }
        }
    }
}

/**
 * Builds the wheel's flat list. Each source adds its own row, and only the expanded source adds
 * its group rows right after it. The affiliate entry goes last under the key "affiliates". With
 * sources A (groups g1, g2) and B, and expandedKey "A", the list is A, A/g1, A/g2, B.
 */
fun sourceEntries(
    sources: List<LiveSource>,
    expandedKey: String,
    affiliates: AffiliateSection?
): List<SourceEntry> = buildList {
    sources.forEach { source ->
        add(SourceEntry(source, null, source.title))
        if (source.key == expandedKey) {
            source.groups.forEach { group -> add(SourceEntry(source, group.key, group.title)) }
        }
    }
    if (affiliates != null) {
        add(SourceEntry(
            source = LiveSource("affiliates", SourceKind.Affiliates, affiliates.title),
            groupKey = null, title = affiliates.title
        ))
    }
}

/**
 * A selected entry is lit when the wheel has focus, and always on TV layout. A selected entry that
 * is not lit gets a translucent fill. Group rows are indented, have no logo or badge, and use a
 * smaller font.
 */
@Composable
private fun WheelEntryView(entry: SourceEntry, state: WheelItemState, isTvLayout: Boolean) {
    val selected = state.selected
    val lit = selected && (state.columnFocused || isTvLayout)
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = if (entry.isGroup) 8.dp else 0.dp, end = 2.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (lit) Color(0xFFF2F2F2) else if (selected) Color(0x40FFFFFF) else Color.Transparent)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (entry.source.logo != null && !entry.isGroup) {
            AsyncImage(
                model = entry.source.logo,
                contentDescription = null,
                modifier = Modifier.size(18.dp).clip(RoundedCornerShape(4.dp))
            )
            Spacer(Modifier.width(4.dp))
        }
        // Favorites and Recents rows get a symbol followed by a non-breaking space, so the symbol
        // stays on the title's first line.
        val badge = if (entry.isGroup) "" else when (entry.source.kind) {
            SourceKind.Favorites -> "\u2605\u00a0"
            SourceKind.Recents -> "\u21ba\u00a0"
            else -> ""
        }
        AutoFitText(
            text = "$badge${entry.title}",
            color = if (lit) Color.Black else LiveColors.Text,
            maxSize = if (entry.isGroup) (if (isTvLayout) 14.sp else 16.sp) else (if (isTvLayout) 15.sp else 18.sp),
            minSize = 9.sp,
            maxLines = 2,
            fontWeight = if (entry.isGroup) FontWeight.Medium else FontWeight.Bold
        )
    }
}
