package com.norteren.doevstream.core.ui.components

import android.view.ViewGroup
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

/**
 * Plays a trailer once inside an expanded phone card. [videoUrl] may be a video-only stream;
 * [audioUrl], when given, is played alongside it. The view fades in on the first frame and
 * stays transparent after an error, so the card's artwork shows through.
 */
@Composable
fun PhoneTrailerSurface(
    videoUrl: String,
    audioUrl: String?,
    onEnded: () -> Unit,
    onError: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val currentOnEnded by rememberUpdatedState(onEnded)
    val currentOnError by rememberUpdatedState(onError)
    var ready by remember { mutableStateOf(false) }
    val alpha by animateFloatAsState(
        targetValue = if (ready) 1f else 0f,
        animationSpec = tween(durationMillis = 400),
        label = "phoneTrailerAlpha",
    )
    val player = remember { ExoPlayer.Builder(context).build() }

    DisposableEffect(videoUrl, audioUrl) {
        ready = false
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) ready = true
                if (playbackState == Player.STATE_ENDED) currentOnEnded()
            }

            override fun onPlayerError(error: PlaybackException) {
                ready = false
                currentOnError()
            }
        }
        player.addListener(listener)
        val factory = ProgressiveMediaSource.Factory(DefaultHttpDataSource.Factory())
        val video = factory.createMediaSource(MediaItem.fromUri(videoUrl))
        val source = audioUrl?.let { MergingMediaSource(video, factory.createMediaSource(MediaItem.fromUri(it))) }
            ?: video
        player.setMediaSource(source)
        player.playWhenReady = true
        player.prepare()
        onDispose {
            player.removeListener(listener)
            player.stop()
        }
    }
    DisposableEffect(player) {
        onDispose { player.release() }
    }

    AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                this.player = player
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }
        },
        modifier = modifier.alpha(alpha),
    )
}
