/*
 * Builds one ExoPlayer for the screen and applies the stored decoder, frame-rate, track and
 * subtitle settings, in that order, before PlayerViewModel is started and the first stream plays.
 * From then on the view model drives playback through flows: stream candidates and next episodes
 * are collected and fed into one shared playStream lambda, while player listeners and a one-second
 * position poll report back to it. The overlays (controls, track panel, up-next prompt) are chosen
 * from the collected state, and focus moves to whichever one shows. An atomic last-input time,
 * shared by the key, pointer and control handlers, decides when the controls hide.
 */
package com.norteren.doevstream.feature.player

import android.graphics.Typeface
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.activity.compose.BackHandler
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.media3.ui.SubtitleView
import com.norteren.doevstream.core.network.NetworkGate
import com.norteren.doevstream.core.ui.playback.BackgroundPlayback
import com.norteren.doevstream.core.ui.playback.LocalInPip
import com.norteren.doevstream.core.ui.playback.PipController
import com.norteren.doevstream.core.ui.R
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking

/** Controls hide after this long without input while playing. */
private const val CONTROLS_TIMEOUT_MS = 5_000L

/**
 * Full-screen playback of one title: an ExoPlayer in a media3 [PlayerView], driven by
 * [PlayerViewModel] (resume, progress, failover to the next stream), with a plain controls
 * overlay. [onExit] leaves the player; [onPlaybackFinished] is called when the title played
 * to its end with nothing to play next.
 */
@Composable
fun PlayerScreen(
    type: String,
    contentId: String,
    title: String,
    episodeTitle: String,
    poster: String?,
    initialStreamUrl: String?,
    initialInfoHash: String?,
    initialSeason: Int,
    initialEpisode: Int,
    initialEpisodeThumbnailUrl: String?,
    contentSource: String,
    localFile: Boolean,
    onExit: () -> Unit,
    onPlaybackFinished: () -> Unit,
    pipController: PipController?,
    backgroundPlay: Boolean,
) {
    val context = LocalContext.current
    val viewModel: PlayerViewModel = hiltViewModel()
    // The State object is kept as well as its delegated value. Collectors launched once can then
    // read stateHolder.value at the time of each emission instead of the state captured when they
    // started.
    val stateHolder = viewModel.state.collectAsState()
    val state by stateHolder
    // The seek step counts as 10 seconds until the preference flow emits.
    val seekStepSeconds by viewModel.seekStepSeconds.collectAsState(initial = 10)
    val inPip = LocalInPip.current

    // Has no remember keys, so there is one player for as long as this call stays in composition.
    // The decoder preference is read once, with runBlocking holding the composing thread until the
    // first value arrives. A later change only applies to a new screen.
    val player = remember {
        // The decoder mode: "software" prefers the extension (software) decoders to the device's.
        val software = runBlocking { viewModel.appPreferences.videoDecoderMode.first() } == "software"
        // With PREFER, media3 tries extension renderers ahead of the platform decoders. With ON,
        // extension renderers are only used after the platform ones.
        ExoPlayer.Builder(context, DefaultRenderersFactory(context).setExtensionRendererMode(
            if (software) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON,
        ))
            .setLoadControl(buildLoadControl(context))
            .setAudioAttributes(BackgroundPlayback.audioAttributes(), true)
            .build()
    }
    // Filled in by the AndroidView factory and null before that.
    val playerViewRef = remember { mutableStateOf<PlayerView?>(null) }
    val hasRenderedFirstFrame = remember { mutableStateOf(false) }
    // Starts at 0f and is handed to the health listener, which writes into it.
    val detectedVideoFps = remember { mutableFloatStateOf(0f) }
    // Starts at the screen's creation time, so the controls' hide timeout counts from when the
    // screen opens until the first input.
    val lastInputTimeMs = remember { AtomicLong(System.currentTimeMillis()) }
    val lastInputWasTouch = remember { AtomicBoolean(false) }
    val focusRequester = remember { FocusRequester() }
    val upNextFocus = remember { FocusRequester() }
    val controlsFocus = remember { FocusRequester() }
    // Mutable copies of the launch values, handed to the next-episode collector. The controls read
    // these rather than the parameters.
    val displaySeason = remember { mutableIntStateOf(initialSeason) }
    val displayEpisode = remember { mutableIntStateOf(initialEpisode) }
    val displayEpisodeTitle = remember { mutableStateOf<String?>(episodeTitle) }

    // Each stream starts afresh: no frame rendered yet.
    val playStream: (String) -> Unit = remember(player) {
        { url ->
            hasRenderedFirstFrame.value = false
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
            // Starts playback as soon as preparation allows, with no separate play call needed.
            player.playWhenReady = true
        }
    }

    LaunchedEffect(Unit) {
        // The stored playback settings, before the first stream's tracks are chosen.
        val prefs = viewModel.appPreferences
        // The view model turns the player's current track parameters into new ones. They are set
        // before any stream is prepared, so the first stream's tracks are chosen with them.
        player.trackSelectionParameters = viewModel.trackSelection(player.trackSelectionParameters as DefaultTrackSelector.Parameters)
        // ONLY_IF_SEAMLESS lets the display change refresh rate to match the video only where that
        // switch is seamless. OFF never asks for a switch.
        player.videoChangeFrameRateStrategy = if (prefs.frameRateMatching.first()) C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS else C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF
        // If the view has not been created yet when this runs, the subtitle styling step is
        // skipped.
        playerViewRef.value?.subtitleView?.run {
            // The window colour is transparent and edges use an outline in the stored outline
            // colour. A null typeface keeps the default face.
            setStyle(CaptionStyleCompat(prefs.subtitleTextColor.first(), prefs.subtitleBackgroundColor.first(), Color.Transparent.toArgb(),
                CaptionStyleCompat.EDGE_TYPE_OUTLINE, prefs.subtitleOutlineColor.first(), if (prefs.subtitleBold.first()) Typeface.DEFAULT_BOLD else null))
            // Scales the default size by the stored percent: 150 gives 1.5 times the default
            // fraction, and 100 leaves it unchanged.
            setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * prefs.subtitleTextSizePercent.first() / 100f)
            // Adds the percent as a fraction of the view height: 10 raises the cues by 0.10 above
            // the default bottom padding.
            setBottomPaddingFraction(SubtitleView.DEFAULT_BOTTOM_PADDING_FRACTION + prefs.subtitleVerticalOffsetPercent.first() / 100f)
        }
        // Runs after all settings are applied and before any media item is set.
        viewModel.start(type, contentId, title, poster, initialSeason, initialEpisode, initialStreamUrl)
        if (initialStreamUrl.isNullOrBlank()) {
            // No stream handed over (e.g. an infoHash only): go straight to the add-ons' streams.
            viewModel.onStreamFailed(null)
        } else {
            playStream(initialStreamUrl)
        }
    }

    // The resume position arrives once the view model has looked it up.
    LaunchedEffect(state.resumePositionMs) {
        // Keyed on the value, so a null position seeks nowhere, and the same position arriving
        // again does not seek again.
        state.resumePositionMs?.let { player.seekTo(it) }
    }

    // A failed stream hands over to the next candidate; until a stream has played, that one starts at the resume position.
    val played = remember { AtomicBoolean(false) }
    // Latches true the first time playback runs and is never reset. From then on, failover streams
    // skip the resume seek.
    LaunchedEffect(state.isPlaying) { if (state.isPlaying) played.set(true) }
    LaunchedEffect(Unit) {
        viewModel.streamCandidates.collect(StreamCandidateCollector { url ->
            playStream(url)
            // Reads the live state holder, because `state` inside this effect would still be the
            // value from when the effect launched.
            if (!played.get()) stateHolder.value.resumePositionMs?.let(player::seekTo)
        })
    }
    LaunchedEffect(Unit) {
        // Shares playStream and the display-season, episode and title holders with the collector,
        // together with the input clock.
        viewModel.nextEpisode.collect(NextEpisodeCollector(playStream, lastInputTimeMs, displaySeason, displayEpisode, displayEpisodeTitle))
    }
    // The network state is collected for the whole life of the screen, and the player is handed to
    // the collector.
    LaunchedEffect(Unit) { NetworkGate.state.collect(NetworkStateCollector(player)) }

    // Position reports while the screen is shown.
    LaunchedEffect(player) {
        while (isActive) {
            // player.duration is negative (C.TIME_UNSET) until it is known, so it is clamped to 0
            // before being reported.
            viewModel.onPositionChanged(player.currentPosition, player.duration.coerceAtLeast(0L))
            delay(1_000)
        }
    }

    // All three listeners are added in one effect keyed on the player and removed together in its
    // onDispose.
    DisposableEffect(player) {
        val events = PlayerEventListener(
            viewModel = viewModel,
            exo = player,
            reportEndedAsDud = { viewModel.onStreamFailed(viewModel.state.value.currentUrl) },
            hasRenderedFirstFrame = hasRenderedFirstFrame,
        )
        val health = PlayerHealthListener(
            player = player,
            judgeAttempt = {},
            hasRenderedFirstFrame = hasRenderedFirstFrame,
            detectedVideoFps = detectedVideoFps,
            reportFailed = { viewModel.onStreamFailed(viewModel.state.value.currentUrl) },
        )
        // Added after [events], so it sees the view model's verdict on a real end.
        val ended = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Finishing needs all three conditions: the player ended, the view model reports
                // the title finished, and no up-next episode is pending.
                if (playbackState == Player.STATE_ENDED && viewModel.playbackFinished &&
                    viewModel.state.value.upNext == null
                ) {
                    onPlaybackFinished()
                }
            }
        }
        player.addListener(events)
        player.addListener(health)
        player.addListener(ended)
        onDispose {
            player.removeListener(events)
            player.removeListener(health)
            player.removeListener(ended)
            // Runs only after all three listeners are removed.
            PlayerViewSurfaceRelease(playerViewRef, player).dispose()
        }
    }

    // The effect exists only while a controller is passed. If it becomes null, the effect leaves
    // composition and its disposal runs.
    if (pipController != null) {
        DisposableEffect(pipController, player) {
            val listener = PipStateListener(pipController, player, viewModel)
            player.addListener(listener)
            pipController.onAction = { action ->
                when (action) {
                    // Flips the play intent rather than the current playing state, so a buffering
                    // player still pauses or resumes as asked.
                    PipController.PLAY_PAUSE -> player.playWhenReady = !player.playWhenReady
                    // Backward is clamped at 0, and forward is passed on unclamped.
                    PipController.BACK_10 -> player.seekTo((player.currentPosition - BackgroundPlayback.SEEK_MS).coerceAtLeast(0L))
                    PipController.FORWARD_10 -> player.seekTo(player.currentPosition + BackgroundPlayback.SEEK_MS)
                }
            }
            // Sends an initial spec at once, so picture-in-picture has the play state and video
            // size before any player event arrives.
            push(pipController, player, viewModel)
            // A DisposableEffect block must end with a DisposableEffectResult, and this call
            // supplies it.
            ListenerRemovalEffect(player, listener, pipController)
        }
    }

    if (backgroundPlay) {
        DisposableEffect(player) {
            BackgroundPlayback.attach(
                context,
                BackgroundPlayback.Entry(
                    player = player,
                    live = viewModel.isLiveStream(),
                    title = title,
                    subtitle = episodeTitle.ifBlank { null },
                    artworkUri = poster,
                ),
            )
            // Supplies this effect's DisposableEffectResult.
            BackgroundDetachEffect(player)
        }
    }

    // Controls hide again after a while without input, while playing.
    LaunchedEffect(state.showControls, state.isPlaying) {
        while (state.showControls && state.isPlaying) {
            delay(1_000)
            // Checked once a second. With the last input at t=0, the checks at 1 to 4 s see less
            // than 5000 ms, and the check at 5 s hides the controls and ends the loop. Any change
            // to either key restarts the loop.
            if (System.currentTimeMillis() - lastInputTimeMs.get() >= CONTROLS_TIMEOUT_MS) {
                viewModel.toggleControls()
                break
            }
        }
    }

    // The remote's focus: the up-next prompt while it shows (KeyInputHandler lets the keys through),
    // else the shown controls (their buttons, then the panels they open; back to them when a panel
    // closes), else the screen, so a key brings the controls back.
    val controlsShown = !inPip && (state.showControls || state.error != null)
    // The up-next prompt wins over the controls, and the controls win over the bare screen.
    val focusTarget = if (state.upNext != null) upNextFocus else if (controlsShown) controlsFocus else focusRequester
    // Focus moves only while no panel is open. runCatching absorbs the exception requestFocus
    // throws when the requester is not yet attached to a node.
    LaunchedEffect(focusTarget, state.activePanel) { if (state.activePanel == ActivePanel.None) runCatching { focusTarget.requestFocus() } }
    // Back is taken here only to close an open panel. With no panel open it falls through to the
    // other back and key handlers.
    BackHandler(enabled = state.activePanel != ActivePanel.None) { viewModel.openPanel(ActivePanel.None) }

    // As a preview handler on the root, KeyInputHandler sees each key before the focused child
    // does. The pointer handler restarts whenever the seek step changes, because seekStepSeconds
    // is its key.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .onPreviewKeyEvent(KeyInputHandler(lastInputTimeMs, lastInputWasTouch, viewModel, player, stateHolder, onExit))
            .focusable()
            .pointerInput(seekStepSeconds, PointerSeekHandler(lastInputTimeMs, player, seekStepSeconds * 1_000L, viewModel)),
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    )
                    // With no built-in controller, the Compose overlay is the only control
                    // surface. Storing the view here is what lets the settings effect reach its
                    // subtitle view.
                    useController = false
                    this.player = player
                    playerViewRef.value = this
                }
            },
            modifier = Modifier.fillMaxSize(),
        )

        if (state.isBuffering && state.error == null) {
            // Hidden while an error is shown, even if the player is still buffering.
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }

        // The track's seeks, clamped to 0…duration as the double tap's; the shown position follows at once.
        val seekTo: (Long) -> Unit = { ms ->
            player.seekTo(ms.coerceIn(0L, player.duration.coerceAtLeast(0L)))
            viewModel.onPositionChanged(player.currentPosition, player.duration.coerceAtLeast(0L))
        }
        if (controlsShown) {
            PlayerControls(
                title = title,
                episodeTitle = displayEpisodeTitle.value.orEmpty(),
                season = displaySeason.intValue,
                episode = displayEpisode.intValue,
                state = state,
                onPlayPause = {
                    lastInputTimeMs.set(System.currentTimeMillis())
                    player.playWhenReady = !player.playWhenReady
                },
                onExit = onExit,
                onPanel = viewModel::openPanel,
                onSeek = seekTo,
                onStep = { seekTo(player.currentPosition + it * seekStepSeconds * 1_000L) },
                onInput = {
                    viewModel.showControls()
                    lastInputTimeMs.set(System.currentTimeMillis())
                },
                playFocus = controlsFocus,
                modifier = Modifier.align(Alignment.BottomStart),
            )
        }

        if (state.activePanel == ActivePanel.Audio || state.activePanel == ActivePanel.Subtitles) {
            TrackPanel(state.activePanel, player, { viewModel.openPanel(ActivePanel.None) }, Modifier.align(Alignment.CenterEnd))
        }

        // The trim drops the trailing space when the episode title is blank: "S2 E3 " becomes "S2
        // E3".
        state.upNext?.let { next ->
            Column(
                modifier = Modifier.align(Alignment.TopEnd).background(Color(0xAA000000)).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(stringResource(R.string.player_up_next), color = Color.White)
                Text("S${next.season} E${next.episode} ${next.episodeTitle}".trim(), color = Color.White)
                Button(onClick = viewModel::playNext, modifier = Modifier.focusRequester(upNextFocus)) {
                    Text(stringResource(R.string.player_play_next))
                }
            }
        }
    }
}

/**
 * Lays out the title lines, any error, the button row and a progress track that takes both key and
 * touch seeking. Every action goes back to the caller through its lambdas.
 */
@Composable
private fun PlayerControls(
    title: String,
    episodeTitle: String,
    season: Int,
    episode: Int,
    state: PlayerState,
    onPlayPause: () -> Unit,
    onExit: () -> Unit,
    onPanel: (ActivePanel) -> Unit,
    onSeek: (Long) -> Unit,
    onStep: (Int) -> Unit,
    onInput: () -> Unit,
    playFocus: FocusRequester,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xAA000000))
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, color = Color.White)
        // A season of 0 or below counts as no season, and then the episode title shows alone if it
        // is not blank.
        if (season > 0) {
            Text("S$season E$episode ${episodeTitle}".trim(), color = Color.White)
        } else if (episodeTitle.isNotBlank()) {
            Text(episodeTitle, color = Color.White)
        }
        if (state.error != null) {
            Text(state.error, color = Color.White)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The label follows state.isPlaying, while the action flips playWhenReady.
            Button(onClick = onPlayPause, modifier = Modifier.focusRequester(playFocus)) { Text(if (state.isPlaying) "Pause" else "Play") }
            Button(onClick = onExit) { Text("Back") }
            Button(onClick = { onPanel(ActivePanel.Audio) }) { Text(stringResource(R.string.player_audio)) }
            Button(onClick = { onPanel(ActivePanel.Subtitles) }) { Text(stringResource(R.string.player_subtitles)) }
            Text("${formatTime(state.positionMs)} / ${formatTime(state.durationMs)}", color = Color.White)
        }
        // The progress track: LEFT/RIGHT on it step back/forward by the seek step; a touch scrubs
        // (scrubGesture), showing where it is until the finger lifts, then seeks there.
        var trackFocused by remember { mutableStateOf(false) }
        // Non-null only during a touch scrub. While set, the bar shows it in place of the playback
        // position.
        var scrubMs by remember { mutableStateOf<Long?>(null) }
        // The pointerInput block is keyed on Unit and so starts only once. These holders let it
        // always call the latest lambdas and see the latest duration.
        val latestOnInput = rememberUpdatedState(onInput)
        val latestDurationMs = rememberUpdatedState(state.durationMs)
        val latestOnScrubStart = rememberUpdatedState { scrubMs = state.positionMs }
        val latestOnScrubMoveTo = rememberUpdatedState { ms: Long -> scrubMs = ms }
        // Seeks only if a scrub started, then clears it, so the bar goes back to the real
        // position.
        val latestOnScrubConfirm = rememberUpdatedState { scrubMs?.let(onSeek); scrubMs = null }
        LinearProgressIndicator(
            progress = { if (state.durationMs > 0) (scrubMs ?: state.positionMs).toFloat() / state.durationMs else 0f },
            modifier = Modifier
                .fillMaxWidth()
                .height(if (trackFocused) 8.dp else 4.dp)
                .onFocusChanged { trackFocused = it.isFocused }
                .onKeyEvent {
                    val step = when (it.key) { Key.DirectionLeft -> -1; Key.DirectionRight -> 1; else -> 0 }
                    if (step != 0 && it.type == KeyEventType.KeyDown) onStep(step)
                    // Left and Right are consumed on both down and up, but only key-down steps.
                    // Every other key passes through.
                    step != 0
                }
                .focusable()
                .pointerInput(Unit) {
                    scrubGesture(latestOnInput, latestOnInput, latestDurationMs, latestOnScrubStart, latestOnScrubMoveTo, latestOnScrubConfirm)
                },
        )
    }
}

/** The audio or subtitle tracks of the stream; choosing one plays it. */
@Composable
private fun TrackPanel(panel: ActivePanel, player: ExoPlayer, onClose: () -> Unit, modifier: Modifier) {
    // Any panel other than Audio lists text tracks.
    val type = if (panel == ActivePanel.Audio) C.TRACK_TYPE_AUDIO else C.TRACK_TYPE_TEXT
    val first = remember { FocusRequester() }
    Column(
        modifier = modifier.background(Color(0xDD000000)).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(stringResource(if (type == C.TRACK_TYPE_AUDIO) R.string.player_audio else R.string.player_subtitles), color = Color.White)
        // Counts buttons across all matching groups. The count numbers the fallback labels, picks
        // the first button for focus, and drives the empty message.
        var n = 0
        for (group in player.currentTracks.groups.filter { it.type == type }) {
            for (i in 0 until group.length) {
                val format = group.getTrackFormat(i)
                // The fallback is built before n is incremented, so the third unlabelled track
                // with no language gets number 3.
                val label = format.label ?: format.language ?: stringResource(R.string.player_track_n, n + 1)
                Button(
                    onClick = {
                        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(type, false)
                            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, i)).build()
                        onClose()
                    },
                    modifier = if (n++ == 0) Modifier.focusRequester(first) else Modifier,
                ) { Text((if (group.isTrackSelected(i)) "✓ " else "") + label) }
            }
        }
        if (n == 0) Text(stringResource(R.string.player_no_tracks), color = Color.White)
    }
    // When no tracks exist, no button holds the requester, and runCatching absorbs the resulting
    // failure.
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
}

/** Hands the current play intent and video size to picture-in-picture. */
internal fun push(pip: PipController, player: ExoPlayer, viewModel: PlayerViewModel) {
    // The video size is 0 by 0 until the player knows the video's dimensions.
    val size = player.videoSize
    pip.update(
        PipController.Spec(
            playing = player.playWhenReady,
            live = viewModel.isLiveStream(),
            width = size.width,
            height = size.height,
            // This player has no channel list to step through.
            channelNav = false,
        ),
    )
}

/** h:mm:ss, or m:ss under an hour. */
internal fun formatTime(ms: Long): String {
    // Negative input counts as 0. For example, 3 725 000 ms gives 3725 s, h=1, m=2, s=5, shown as
    // "1:02:05", while 65 000 ms gives "1:05".
    val total = ms.coerceAtLeast(0L) / 1000
    val h = total / 3600
    val m = total % 3600 / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
