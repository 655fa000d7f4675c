/*
 * Shows the live channel that is playing now in a full-screen Compose dialog, and closes the
 * dialog once the host reports that nothing is playing. The dialog window is set up edge-to-edge,
 * and the resolved channel goes to FullscreenContent. FullscreenContent draws either a Media3
 * PlayerView or the YouTube embed, with status overlays and an info bar that hides itself after a
 * while. Remote keys, swipes, taps and row focus all go through the local helpers poke and zap.
 * These bump an activity counter that restarts the hide timer, and zap asks the host to step
 * channels. Focus moves between the focusable black backdrop, the guide button and the channel
 * row, and it returns to the backdrop whenever the bar hides so that later key presses still
 * arrive.
 */
package com.norteren.doevstream.feature.livetv.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil3.compose.AsyncImage
import com.norteren.doevstream.feature.livetv.ChannelPayload
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LivePlayerHost
import com.norteren.doevstream.feature.livetv.NowPlaying
import com.norteren.doevstream.feature.livetv.Programme
import com.norteren.doevstream.feature.livetv.R
import com.norteren.doevstream.feature.livetv.YouTubeLiveInfo
import com.norteren.doevstream.feature.livetv.player.LiveAddonPlayback
import com.norteren.doevstream.feature.livetv.player.captionsWanted
import com.norteren.doevstream.feature.livetv.youtube.EmbedMode
import com.norteren.doevstream.feature.livetv.youtube.YouTubeController
import com.norteren.doevstream.feature.livetv.youtube.YouTubeEvent
import com.norteren.doevstream.feature.livetv.youtube.YouTubeLivePlayer
import kotlinx.coroutines.delay
import java.text.DateFormat
import java.util.Date

/** Full-screen live video in a dialog, for whatever is currently playing. */
@Composable
fun LiveFullscreen(
    host: LivePlayerHost,
    list: List<LiveChannel>,
    immersive: Boolean,
    onExit: () -> Unit,
) {
    // Collected as state, so when the host switches channels the view recomposes with the new
    // channel and the dialog is not reopened.
    val nowPlaying by host.nowPlaying.collectAsState()
    val channel = when (val n = nowPlaying) {
        is NowPlaying.Addon -> n.channel
        is NowPlaying.YouTube -> n.channel
        // Any other playback state maps to null, and null makes the dialog leave below.
        NowPlaying.None -> null
    }
    // usePlatformDefaultWidth = false lets the dialog span the full width. decorFitsSystemWindows
    // = false lets content draw under the system bars, which ImmersiveDialogWindow then hides.
    Dialog(
        onDismissRequest = onExit,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // Runs before the null check, so the window is set up even during the frame in which the
        // dialog closes itself.
        ImmersiveDialogWindow(immersive)
        // LaunchedEffect(Unit) fires once each time this branch enters composition. It relies on
        // onExit removing the dialog, or it would not fire again.
        if (channel == null) {
            // Playback ended — leave the fullscreen view.
            LaunchedEffect(Unit) { onExit() }
        } else {
            FullscreenContent(
                vm = host,
                channel = channel,
                list = list,
                immersive = immersive,
                onExit = onExit,
            )
        }
    }
}

/** The addon/direct stream's PlayerView, with its built-in controller disabled. */
@Composable
fun AddonPlayerSurface(
    playback: LiveAddonPlayback,
    modifier: Modifier = Modifier,
    textureView: Boolean = false,
) {
    // The factory runs once per view instance, so textureView and captionsWanted are read only at
    // creation. onRelease clears the view's player reference, and the player itself stays owned by
    // playback.
    AndroidView(
        factory = { ctx ->
            val view = if (textureView) {
                // The inflated layout's root must be a PlayerView, or the cast throws
                // ClassCastException.
                LayoutInflater.from(ctx).inflate(R.layout.live_player_texture, null) as PlayerView
            } else {
                PlayerView(ctx, null)
            }
            view.useController = false
            view.keepScreenOn = true
            view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            view.setShutterBackgroundColor(android.graphics.Color.BLACK)
            view.isFocusable = false
            view.subtitleView?.visibility = if (captionsWanted(ctx)) View.VISIBLE else View.GONE
            view.player = playback.player()
            view
        },
        modifier = modifier,
        onRelease = { it.player = null },
    )
}

/**
 * Draws the video for the current channel together with overlays and the info bar, and owns the
 * bar's visibility, the hide timer and focus state. Every input path ends in poke, which shows the
 * bar and restarts the timer, or in zap, which steps channels through the host and then pokes.
 */
@Composable
private fun FullscreenContent(
    vm: LivePlayerHost,
    channel: LiveChannel,
    list: List<LiveChannel>,
    immersive: Boolean,
    onExit: () -> Unit,
) {
    val context = LocalContext.current
    // The loading, buffering and failed overlays for addon and direct streams are driven by these
    // two flows.
    val playerState by vm.playback.state.collectAsState()
    val buffering by vm.playback.buffering.collectAsState()
    // Maps a YouTube channel id to its live info, and is used both for the embed and for the info
    // bar.
    val ytInfos by vm.youTubeInfos.collectAsState()

    // Gates the info bar, DirectionDown handling and tap handling, since YouTube channels never
    // show the bar.
    val isYouTube = channel.payload is ChannelPayload.YouTube

    // Info bar visibility; YouTube channels start without it.
    var barVisible by remember { mutableStateOf(!isYouTube) }
    // Remembered without a key, so one controller serves every channel shown during this
    // composition.
    val ytController = remember { YouTubeController() }
    // Whether the embed last reported PLAYING rather than PAUSED.
    var ytPlaying by remember(channel.key) { mutableStateOf(true) }
    // Bumped on every input so the auto-hide countdown restarts.
    var activity by remember { mutableIntStateOf(0) }

    // Null for non-YouTube payloads. watchVideoId also stays null until the host has resolved live
    // info with a video id.
    val ytPayload = channel.payload as? ChannelPayload.YouTube
    // Used as a remember key below, so resolving a new video id clears an earlier embed error and
    // the embed is tried again.
    val watchVideoId = ytPayload?.let { ytInfos[it.channelId] }?.videoId
    // YouTube player error code; reset when the channel or its video changes.
    var youTubeError by remember(channel.key, watchVideoId) { mutableStateOf<Int?>(null) }
    // Key of the channel focused in the info bar's row, if any.
    var stripFocusKey by remember { mutableStateOf<String?>(null) }
    // Requesters for the backdrop and the guide button. requestFocus calls on them are wrapped in
    // runCatching because they throw while the requester is not attached.
    val rootFR = remember { FocusRequester() }
    val guideFR = remember { FocusRequester() }
    // Mirrors whether the backdrop itself has focus, so key handling ignores events that bubble up
    // from a focused child such as a row item.
    var rootFocused by remember { mutableStateOf(false) }
    // One-shot flag that InfoBar consumes after moving focus to the guide button.
    var focusGuide by remember { mutableStateOf(false) }

    // Playable, non-app, non-premium channels for the info bar's channel row.
    val playable = remember(list) { list.filterNot { it.isApp || it.isPremium } }

    // Reads nowPlaying.value at call time rather than the captured isYouTube. After a zap the host
    // may already be playing a YouTube channel before this content recomposes.
    fun poke() {
        activity++
        barVisible = vm.nowPlaying.value !is NowPlaying.YouTube
    }

    // The step sign is passed straight to the host. ChannelUp and swipe-down use -1, while
    // ChannelDown and swipe-up use 1.
    fun zap(step: Int) {
        vm.step(list, step)
        poke()
    }

    // The overlay auto-hides after BAR_TIMEOUT_MS without input; focus then returns to the backdrop
    // so the next key press still reaches it.
    LaunchedEffect(activity, barVisible) {
        // The effect is keyed on both activity and barVisible, so any bump cancels the pending
        // delay and starts again. For example, pokes at 0 s and 3 s hide the bar at 8 s.
        if (!barVisible) return@LaunchedEffect
        delay(BAR_TIMEOUT_MS)
        barVisible = false
        // Clearing the row focus key makes the bar show the playing channel again the next time it
        // appears.
        stripFocusKey = null
        runCatching { rootFR.requestFocus() }
    }
    // Gives the backdrop focus on entry so remote keys reach its onKeyEvent right away.
    LaunchedEffect(Unit) { runCatching { rootFR.requestFocus() } }
    // Hides the bar as soon as the playing channel turns out to be a YouTube one.
    LaunchedEffect(isYouTube) { if (isYouTube) barVisible = false }

    // This is the height of the bar's content row. InfoBar adds another 60 or 120 dp of gradient
    // above it.
    val barHeight = if (immersive) 140.dp else 180.dp

    val rootModifier = Modifier
        .fillMaxSize()
        .background(Color.Black)
        .focusRequester(rootFR)
        .onFocusChanged { rootFocused = it.isFocused }
        .onKeyEvent { event ->
            // Remote keys while the backdrop holds focus: channel up/down zaps, down jumps to the
            // guide button, anything else wakes the info bar.
            if (event.type != KeyEventType.KeyDown || !rootFocused) return@onKeyEvent false
            // Returning true consumes the key. Back stays unconsumed so the dialog's dismiss path
            // calls onExit. Other keys stay unconsumed after poking, so their normal handling
            // still runs.
            when (event.key) {
                Key.ChannelUp -> {
                    zap(-1)
                    true
                }
                Key.ChannelDown -> {
                    zap(1)
                    true
                }
                // For YouTube there is no bar to move into, so the key is left for default
                // handling.
                Key.DirectionDown -> if (isYouTube) {
                    false
                } else {
                    // The flag is set in the same step that makes the bar visible. InfoBar moves
                    // focus only after the bar has composed.
                    focusGuide = true
                    poke()
                    true
                }
                Key.Back -> false
                else -> {
                    poke()
                    false
                }
            }
        }
        .focusable()

    // Swipe and tap gestures are attached only in immersive mode, and non-immersive mode relies on
    // key input alone.
    val touchModifier = if (immersive) {
        Modifier
            .pointerInput(list) {
                // A vertical swipe zaps: up to the next channel, down to the previous one.
                var dragged = 0f
                // dy is summed over the whole drag, so a negative total means the finger moved up.
                // For example, dragged = -200 gives zap(1) and +150 gives zap(-1). A drag that
                // ends back at zero does nothing. The pointerInput key is list, so the detector
                // restarts with the current list.
                detectVerticalDragGestures(
                    onDragStart = { dragged = 0f },
                    onDragEnd = {
                        if (dragged < 0f) zap(1) else if (dragged > 0f) zap(-1)
                    },
                ) { _, dy -> dragged += dy }
            }
            .pointerInput(isYouTube) {
                // A tap toggles the info bar (not shown for YouTube).
                detectTapGestures(onTap = {
                    if (!isYouTube) {
                        // A tap hides a visible bar at once, otherwise poke shows it and starts
                        // the timer.
                        if (barVisible) barVisible = false else poke()
                    }
                })
            }
    } else {
        Modifier
    }

    // The video layer is placed first and the info bar last, so the bar draws on top of the video
    // and any status overlay.
    BoxWithConstraints(rootModifier.then(touchModifier)) {
        Box(Modifier.fillMaxSize()) {
            when (val payload = channel.payload) {
                is ChannelPayload.Addon, is ChannelPayload.Direct -> {
                    // The surface stays composed under the loading and failure overlays, so the
                    // PlayerView is not recreated when the state changes.
                    AddonPlayerSurface(vm.playback, Modifier.fillMaxSize())
                    // Tuning shows a labelled loader, while buffering during playback shows the
                    // loader without a label. Any other state leaves the video uncovered.
                    when (playerState) {
                        is LiveAddonPlayback.State.Loading ->
                            ChannelLoading(channel, stringResource(R.string.live_tuning))
                        is LiveAddonPlayback.State.Playing ->
                            if (buffering) ChannelLoading(channel, null)
                        is LiveAddonPlayback.State.Failed ->
                            CenterStatus { StatusText(stringResource(R.string.live_stream_failed)) }
                        else -> Unit
                    }
                }
                is ChannelPayload.YouTube -> {
                    // Before the host resolves info for this channel, ytInfo is null and the embed
                    // falls back to ChannelLive mode.
                    val ytInfo = ytInfos[payload.channelId]
                    // Once an error code is set, the embed leaves composition and is replaced by
                    // the fallback panel. The remember keys on youTubeError reset it when the
                    // channel or its video id changes.
                    if (youTubeError == null) {
                        YouTubeLivePlayer(
                            url = payload.channelId,
                            modifier = Modifier.fillMaxSize(),
                            mode = if (ytInfo?.videoId != null) EmbedMode.VideoId else EmbedMode.ChannelLive,
                            videoId = ytInfo?.videoId,
                            controller = ytController,
                            onEvent = { ev ->
                                if (ev is YouTubeEvent.State) {
                                    // Player states: 1 = PLAYING, 2 = PAUSED.
                                    if (ev.state == 1) vm.onYouTubePlaying(channel)
                                    // States other than these two leave ytPlaying as it was.
                                    if (ev.state == 1 || ev.state == 2) ytPlaying = ev.state == 1
                                } else if (ev is YouTubeEvent.Error) {
                                    // Setting this swaps the embed for the fallback panel on the
                                    // next recomposition.
                                    youTubeError = ev.code
                                }
                            },
                        )
                    } else {
                        // The embed failed: offer to open the channel in the YouTube app instead.
                        CenterStatus {
                            StatusText(stringResource(R.string.live_youtube_failed))
                            Spacer(Modifier.height(16.dp))
                            // indication is null, so focus is tracked through this interaction
                            // source to draw the highlighted colours by hand.
                            val openInteraction = remember { MutableInteractionSource() }
                            val openFocused by openInteraction.collectIsFocusedAsState()
                            val openFR = remember { FocusRequester() }
                            // Focus moves to the button when the panel appears, so a remote can
                            // press it straight away.
                            LaunchedEffect(Unit) { runCatching { openFR.requestFocus() } }
                            Text(
                                text = stringResource(R.string.live_open_in_youtube),
                                modifier = Modifier
                                    .focusRequester(openFR)
                                    .clip(RoundedCornerShape(24.dp))
                                    .background(if (openFocused) Color.White else Color(0x33FFFFFF))
                                    .clickable(interactionSource = openInteraction, indication = null) {
                                        // Passes the resolved video id when there is one, so the
                                        // specific live video opens instead of the channel's live
                                        // page.
                                        openInYouTube(context, payload.channelId, ytInfo?.videoId)
                                    }
                                    .padding(horizontal = 24.dp, vertical = 12.dp),
                                color = if (openFocused) Color.Black else Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
                is ChannelPayload.App -> Unit
            }
        }

        // Fades in over 180 ms and out over 400 ms. The !isYouTube check keeps the bar hidden even
        // if barVisible is set.
        AnimatedVisibility(
            visible = barVisible && !isYouTube,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(tween(180)),
            exit = fadeOut(tween(400)),
        ) {
            // Shows the channel focused in the row, and falls back to the playing channel when no
            // row item is focused or the key is no longer in playable.
            val shown = playable.firstOrNull { it.key == stripFocusKey } ?: channel
            // Live info only exists for YouTube payloads. The programme below is looked up at
            // composition time and is not refreshed while the bar stays open.
            val shownInfo = (shown.payload as? ChannelPayload.YouTube)?.let { ytInfos[it.channelId] }
            // onFocusChannel bumps activity directly rather than calling poke, so moving through
            // the row restarts the timer without touching visibility. onGuide exits the fullscreen
            // view.
            InfoBar(
                channel = channel,
                shown = shown,
                info = shownInfo,
                programme = vm.programmeAt(shown, System.currentTimeMillis()),
                list = playable,
                immersive = immersive,
                height = barHeight,
                guideFR = guideFR,
                focusGuide = focusGuide,
                onGuideFocused = { focusGuide = false },
                onGuide = onExit,
                onFocusChannel = { c ->
                    stripFocusKey = c?.key
                    activity++
                },
                onOpenChannel = { c ->
                    vm.openChannel(c)
                    stripFocusKey = null
                    poke()
                },
            )
        }
    }
}

/** Bottom info bar: guide button, channel badge, programme details and a row of other channels. */
@Composable
private fun InfoBar(
    channel: LiveChannel,
    shown: LiveChannel,
    info: YouTubeLiveInfo?,
    programme: Programme?,
    list: List<LiveChannel>,
    immersive: Boolean,
    height: Dp,
    guideFR: FocusRequester,
    focusGuide: Boolean,
    onGuideFocused: () -> Unit,
    onGuide: () -> Unit,
    onFocusChannel: (LiveChannel?) -> Unit,
    onOpenChannel: (LiveChannel) -> Unit,
) {
    // Used only when the bar is showing a channel other than the playing one.
    val thumbnail = info?.thumbnail
    // Fades from clear at the top to mostly opaque black at the bottom, so the text stays readable
    // over any video.
    val scrim = Brush.verticalGradient(
        0f to Color.Transparent,
        0.35f to Color(0x8C000000),
        1f to Color(0xD9000000),
    )

    // The 30 ms delay gives the guide button time to attach after the bar has just been made
    // visible. Calling onGuideFocused then resets the flag, so the next DirectionDown changes the
    // key from false to true and runs this again.
    LaunchedEffect(focusGuide) {
        if (!focusGuide) return@LaunchedEffect
        delay(30L)
        runCatching { guideFR.requestFocus() }
        onGuideFocused()
    }

    // The total height is the gradient margin plus the row height. For example, non-immersive
    // gives 120 + 180 = 300 dp, with the content at the bottom.
    Box(
        Modifier
            .fillMaxWidth()
            .height((if (immersive) 60.dp else 120.dp) + height)
            .background(scrim),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(height)
                .padding(
                    horizontal = if (immersive) 16.dp else 48.dp,
                    vertical = if (immersive) 10.dp else 16.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val guideInteraction = remember { MutableInteractionSource() }
            val guideFocused by guideInteraction.collectIsFocusedAsState()
            val guideLabel = stringResource(R.string.live_guide)
            Box(
                Modifier
                    .focusRequester(guideFR)
                    .size(if (immersive) 48.dp else 60.dp)
                    .clip(RoundedCornerShape(30.dp))
                    .background(if (guideFocused) Color.White else Color(0x33FFFFFF))
                    .semantics { contentDescription = guideLabel }
                    .clickable(interactionSource = guideInteraction, indication = null, onClick = onGuide),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ViewList,
                    contentDescription = null,
                    tint = if (guideFocused) Color.Black else Color.White,
                )
            }

            Spacer(Modifier.width(if (immersive) 12.dp else 20.dp))

            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("\u25b2", color = LiveColors.TextDim, fontSize = 12.sp)
                Box(
                    Modifier
                        .width(if (immersive) 80.dp else 110.dp)
                        .height(if (immersive) 46.dp else 62.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0x33FFFFFF)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Shows the shown channel, which is the one focused in the row if any, not
                    // always the playing channel.
                    ChannelBadge(shown, false, immersive, Color.Unspecified, true)
                }
                Text("\u25bc", color = LiveColors.TextDim, fontSize = 12.sp)
            }

            Spacer(Modifier.width(if (immersive) 12.dp else 20.dp))

            Column(Modifier.weight(1f)) {
                // The live video title if there is one, else the scheduled programme's.
                val title = info?.title?.takeIf { it.isNotBlank() }
                    ?: programme?.title?.takeIf { it.isNotBlank() }
                // When neither a live title nor a programme title exists, the channel name becomes
                // the main title. The smaller name line above is then skipped so it is not shown
                // twice.
                if (title != null) {
                    Text(
                        shown.name,
                        color = LiveColors.TextDim,
                        fontSize = if (immersive) 12.sp else 15.sp,
                        maxLines = 1,
                    )
                }
                Text(
                    title ?: shown.name,
                    color = Color.White,
                    fontSize = if (immersive) 18.sp else 26.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The !! calls rely on hasTimes meaning both start and end are set. listOfNotNull
                // drops a missing episode or rating before joining.
                val details = if (programme != null && programme.hasTimes) {
                    // SHORT time style in the default locale.
                    val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
                    listOfNotNull(
                        timeFormat.format(Date(programme.startMs!!)) + " \u2013 " +
                            timeFormat.format(Date(programme.endMs!!)),
                        programme.episode,
                        programme.rating,
                    ).joinToString(" \u00b7 ")
                } else {
                    stringResource(R.string.live_now) + " \u00b7 " + stringResource(R.string.live_no_schedule)
                }
                Text(
                    details,
                    color = LiveColors.TextDim,
                    fontSize = if (immersive) 13.sp else 16.sp,
                    maxLines = 1,
                )
                // elapsed / span gives the filled fraction. For example, a 20:00 to 21:00 slot at
                // 20:15 gives 900000 / 3600000 = 0.25. The 0.02 floor keeps a sliver visible
                // before the start, and the result is capped at 1 after the end. coerceAtLeast(1)
                // avoids dividing by zero for a zero-length slot.
                val progress = if (programme != null && programme.hasTimes) {
                    val elapsed = (System.currentTimeMillis() - programme.startMs!!).toFloat()
                    val span = programme.endMs!! - programme.startMs!!
                    (elapsed / span.coerceAtLeast(1L)).coerceIn(0.02f, 1f)
                } else {
                    // With no schedule the bar is drawn full.
                    1f
                }
                Box(
                    Modifier
                        .padding(vertical = 6.dp)
                        .fillMaxWidth(0.6f)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color(0x33FFFFFF)),
                ) {
                    Box(
                        Modifier
                            .fillMaxWidth(progress)
                            .height(3.dp)
                            .background(LiveColors.Accent),
                    )
                }
                // Credits the provider of the shown channel, not the playing one.
                Text(
                    stringResource(R.string.live_provided_by, shown.provider),
                    color = LiveColors.TextDim,
                    fontSize = if (immersive) 12.sp else 14.sp,
                    maxLines = 1,
                )
            }

            // The thumbnail appears only while browsing a different channel that has resolved
            // YouTube info with a thumbnail.
            if (shown.key != channel.key && thumbnail != null) {
                AsyncImage(
                    model = thumbnail,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .height(if (immersive) 60.dp else 90.dp)
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
            }

            // The details column and the channel row share the width left over after the
            // fixed-size guide button and badge.
            Column(Modifier.weight(if (immersive) 1.1f else 1.2f)) {
                Text(
                    stringResource(R.string.live_more_channels),
                    color = LiveColors.TextDim,
                    fontSize = if (immersive) 12.sp else 14.sp,
                )
                Spacer(Modifier.height(6.dp))
                // Starts the row scrolled to the playing channel. indexOfFirst returns -1 when it
                // is missing from playable, for example when it is premium, and that becomes 0.
                val startIndex = list.indexOfFirst { it.key == channel.key }.coerceAtLeast(0)
                // The initial index is used only when the state is first remembered, and later
                // channel changes do not scroll the row.
                val listState = rememberLazyListState(startIndex)
                // When focus leaves the row entirely, stripFocusKey is cleared through
                // onFocusChannel(null), so the bar goes back to the playing channel.
                LazyRow(
                    modifier = Modifier.onFocusChanged { if (!it.hasFocus) onFocusChannel(null) },
                    state = listState,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // LazyRow requires unique keys, so two channels with the same key in playable
                    // would throw.
                    itemsIndexed(list, key = { _, c -> c.key }) { _, c ->
                        val itemInteraction = remember { MutableInteractionSource() }
                        val itemFocused by itemInteraction.collectIsFocusedAsState()
                        Box(
                            Modifier
                                .onFocusChanged { if (it.isFocused) onFocusChannel(c) }
                                .width(if (immersive) 80.dp else 110.dp)
                                .height(if (immersive) 46.dp else 62.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (itemFocused) Color.White else Color(0x33FFFFFF))
                                .clickable(interactionSource = itemInteraction, indication = null) {
                                    // The host switches to the chosen channel, and the caller
                                    // clears the row focus and pokes the bar.
                                    onOpenChannel(c)
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            ChannelBadge(c, itemFocused, immersive, Color.Unspecified, true)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Makes the hosting dialog window fill the screen edge-to-edge on black with the system bars hidden,
 * and in immersive mode locks the activity to landscape until this leaves the composition.
 */
@Composable
private fun ImmersiveDialogWindow(immersive: Boolean) {
    // DisposableEffect(Unit) runs once, so a later change of immersive is neither applied nor
    // undone.
    val view = LocalView.current
    val activity = LocalContext.current.findActivity()
    DisposableEffect(Unit) {
        // The window is reached through the parent of the dialog's compose view, which implements
        // DialogWindowProvider. If that cast fails, window setup is skipped but orientation
        // handling still runs.
        val window = (view.parent as? DialogWindowProvider)?.window
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.BLACK))
            // Keeps the display on while the dialog is shown, whatever view is playing.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val c = WindowInsetsControllerCompat(window, window.decorView)
            c.hide(WindowInsetsCompat.Type.systemBars())
            // Hidden bars come back for a short time on a swipe from the edge and then hide again.
            c.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        // Captured before any change, so the orientation can be put back on dispose.
        val previousOrientation = activity?.requestedOrientation
        if (immersive && activity != null) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        onDispose {
            // Restores the orientation only when this effect changed it in immersive mode.
            if (immersive && activity != null && previousOrientation != null) {
                activity.requestedOrientation = previousOrientation
            }
        }
    }
}

/** Walk the ContextWrapper chain to the hosting Activity. */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/** Auto-hide the overlay after this much inactivity. Any input while open resets the countdown. */
private const val BAR_TIMEOUT_MS = 5_000L

/** Center a status message over the video area. */
@Composable
private fun CenterStatus(content: @Composable () -> Unit) {
    // The translucent black layer dims the video behind the status message.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0x99000000)),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // A Column lets callers stack several children, such as the text, spacer and button of
            // the YouTube fallback.
            content()
        }
    }
}

/** A centered status line over the video. */
@Composable
private fun StatusText(text: String) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Open a YouTube channel's live stream (or a video) in a YouTube app, falling back to a browser. */
fun openInYouTube(context: Context, channelId: String, videoId: String?) {
    // A known video id opens that video, otherwise the channel's live page opens.
    val url = if (videoId != null) {
        "https://www.youtube.com/watch?v=$videoId"
    } else {
        "https://www.youtube.com/channel/$channelId/live"
    }
    // The three YouTube app packages are tried in order, and the first one that accepts the intent
    // wins.
    val pkgs = listOf("com.google.android.youtube.tv", "com.google.android.youtube.googletv", "com.google.android.youtube")
    for (pkg in pkgs) {
        try {
            // startActivity throws ActivityNotFoundException when the package is not installed, so
            // the exception is swallowed and the next package is tried. FLAG_ACTIVITY_NEW_TASK is
            // needed because context may not be an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(pkg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        } catch (_: Throwable) {
        }
    }
    try {
        // Without a package the system picks any handler for the URL, such as a browser. If none
        // exists, the failure is ignored silently.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: Throwable) {
    }
}
