/*
 * Plays a background video, optionally merged with a second trailer stream, behind a billboard on
 * a Compose TV screen, and fades it in once playback is ready. The composable builds one
 * remembered ExoPlayer and hands it to an inflated PlayerView through AndroidView. Three paths can
 * release that player: a check at creation time, a lifecycle observer, and disposal of the
 * URL-keyed effect. They share the playerReleased flag, and the play/pause effect and the player
 * listener check it so they leave a released player alone. Play and pause follow isPlaying only
 * while the activity is at least STARTED.
 */
package com.norteren.doevstream.tv.ui.components

import android.content.ContextWrapper
import android.view.ViewOutlineProvider
import androidx.activity.ComponentActivity
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.norteren.doevstream.core.network.SafeLog
import com.norteren.doevstream.tv.R

@Composable
fun BillboardTrailerBackground(
    videoUrl: String,
    trailerUrl: String?,
    isPlaying: Boolean,
    loop: Boolean = true,
    surface: String = "",
    onEnded: () -> Unit = {},
    onError: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Unwrap context wrappers until the hosting activity is reached
    var activityContext = context
    // The loop walks baseContext until it reaches a ComponentActivity, and the cast assumes every
    // context on the way is a ContextWrapper.
    while (activityContext !is ComponentActivity) {
        activityContext = (activityContext as ContextWrapper).baseContext
    }
    val activity = activityContext
    // Shared by the effects, the observer and the listener, and never set back to false, so once
    // the player is released it stays released for this composition.
    val playerReleased = remember { mutableStateOf(false) }
    // Goes true on the first STATE_READY and false on an error, which moves the alpha animation
    // between 0 and 1 over 500 ms.
    val playerReady = remember { mutableStateOf(false) }
    val trailerAlpha by animateFloatAsState(
        targetValue = if (playerReady.value) 1f else 0f,
        animationSpec = tween(durationMillis = 500),
        label = "trailerReady"
    )

    // With no keys the player is built once per composition, so loop only sets repeatMode here and
    // later changes to loop do not alter it.
    val player = remember {
        ExoPlayer.Builder(context)
            .build()
            .apply {
                repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
                volume = 1f
                // This keeps prepare() from starting playback on its own, so the isPlaying effect
                // decides when playback begins.
                playWhenReady = false
                SafeLog.w("TLR", "PLAYER_CREATED hash=${hashCode()} surface=$surface")
            }
    }

    // Release the player right away if it was created while the activity is not started
    LaunchedEffect(player) {
        // Keyed on the remembered player, so this check runs once, on first composition.
        val state = activity.lifecycle.currentState
        if (!state.isAtLeast(Lifecycle.State.STARTED)) {
            SafeLog.w("TLR", "PLAYER_BORN_PAUSED hash=${player.hashCode()} surface=$surface state=$state")
            player.playWhenReady = false
            player.stop()
            player.clearMediaItems()
            player.release()
            playerReleased.value = true
        }
    }

    // Play/pause transitions, only applied while the activity is started
    LaunchedEffect(isPlaying) {
        // Once released, the player is not touched again.
        if (playerReleased.value) {
            return@LaunchedEffect
        }
        val state = activity.lifecycle.currentState
        // A change of isPlaying that arrives below STARTED is only logged, and it is not applied
        // later unless isPlaying changes again.
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            if (isPlaying) {
                SafeLog.w("TLR", "PLAYER_PLAY hash=${player.hashCode()} surface=$surface")
                player.playWhenReady = true
            } else {
                player.playWhenReady = false
            }
        } else {
            SafeLog.w("TLR", "PLAY_BLOCKED_PAUSED hash=${player.hashCode()} surface=$surface state=$state")
        }
    }

    // Lifecycle observer with detailed logging for all events
    DisposableEffect(activity) {
        SafeLog.w("TLR", "OBSERVER_ATTACH hash=${player.hashCode()} surface=$surface")
        // The observer is removed in onDispose, so a replaced activity does not keep calling into
        // this player.
        val observer = LifecycleEventObserver { owner, event ->
            handleLifecycleEvent(player, surface, playerReleased, owner, event)
        }

        activity.lifecycle.addObserver(observer)
        onDispose {
            activity.lifecycle.removeObserver(observer)
        }
    }

    // Listen to player state transitions
    DisposableEffect(videoUrl) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Callbacks that arrive after release are ignored, so onEnded and onError are not
                // reported for a dead player.
                if (playerReleased.value) return
                if (playbackState == Player.STATE_READY) {
                    playerReady.value = true
                }
                // With loop true the repeat mode is REPEAT_MODE_ONE, so STATE_ENDED is not reached
                // and onEnded is only meant for one-shot playback.
                if (playbackState == Player.STATE_ENDED && !loop) {
                    onEnded()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                if (playerReleased.value) return
                SafeLog.e("Trailer", "ExoPlayer error: ${error.errorCodeName}")
                playerReady.value = false
                onError()
            }
        }

        player.addListener(listener)

        val dataSourceFactory = DefaultHttpDataSource.Factory()
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(videoUrl))
        // With a trailerUrl both streams are merged and their tracks play together; with null the
        // video source plays alone.
        val source = trailerUrl?.let { trailer ->
            MergingMediaSource(
                videoSource,
                ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(trailer))
            )
        } ?: videoSource
        player.setMediaSource(source)
        player.prepare()

        // The listener is removed before stop, so state changes caused by this teardown do not
        // reach onEnded or onError.
        onDispose {
            SafeLog.w("TLR", "DISPOSE hash=${player.hashCode()} surface=$surface released=${playerReleased.value}")
            player.removeListener(listener)
            // Release happens only if the creation check or the lifecycle observer has not already
            // released the player.
            if (!playerReleased.value) {
                player.playWhenReady = false
                player.stop()
                player.release()
                playerReleased.value = true
            }
        }
    }

    // The factory runs once, and the view stays invisible at alpha 0 until playerReady turns true.
    AndroidView(
        factory = { ctx ->
            createPlayerView(player, ctx)
        },
        modifier = modifier.alpha(trailerAlpha)
    )

}

// Helper function to handle lifecycle events
private fun handleLifecycleEvent(
    player: ExoPlayer,
    surface: String,
    playerReleased: MutableState<Boolean>,
    owner: LifecycleOwner,
    event: Lifecycle.Event
) {
    // Read before any release, so the log shows the state the event found.
    val playing = player.isPlaying
    val playbackState = player.playbackState

    // Log all lifecycle events with state
    SafeLog.w("TLR", "LC_EVENT $event hash=${player.hashCode()} surface=$surface isPlaying=$playing state=$playbackState")

    when (event) {
        // Both pause and stop release the player fully instead of only pausing it, and because
        // playerReleased never resets, returning to the screen does not restart playback in this
        // composition.
        Lifecycle.Event.ON_PAUSE,
        Lifecycle.Event.ON_STOP -> {
            if (!playerReleased.value) {
                SafeLog.w("TLR", "PLAYER_CMD pause hash=${player.hashCode()} surface=$surface")
                player.playWhenReady = false
                SafeLog.w("TLR", "PLAYER_CMD stop hash=${player.hashCode()} surface=$surface")
                player.stop()
                player.clearMediaItems()
                SafeLog.w("TLR", "PLAYER_CMD release hash=${player.hashCode()} surface=$surface")
                player.release()
                playerReleased.value = true
            }
        }
        else -> {
            // Other lifecycle events are logged above
        }
    }
}

// Helper function to create player view
private fun createPlayerView(player: ExoPlayer, context: android.content.Context): PlayerView {
    // Inflated with a null parent, because AndroidView attaches the returned view itself.
    val localPlayerView = android.view.LayoutInflater.from(context)
        .inflate(R.layout.tv_trailer_player, null) as PlayerView

    localPlayerView.apply {
        this.player = player
        // With no controller, zoom cropping to fill the frame, and no focus, D-pad focus stays
        // with the Compose UI, and the outline clips the video to the view bounds.
        useController = false
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        isFocusable = false
        isFocusableInTouchMode = false
        clipToOutline = true
        outlineProvider = ViewOutlineProvider.BOUNDS
    }

    return localPlayerView
}
