/*
 * Exposes the live TV ExoPlayer to the shared picture-in-picture host and, when background
 * playback is also enabled, attaches it to background playback. The first effect pushes the
 * player's playWhenReady and video size to the PiP controller on every listener event and maps PiP
 * actions to channel steps or play/pause. The second effect builds a background entry from the
 * current channel and detaches it on dispose. Both effects step channels through a wrapper that
 * reads the latest callback, so a new onStepChannel does not restart either effect. The overload
 * that takes a view model builds that callback from stepOwnPlayer and the latest channel list.
 */
package com.norteren.doevstream.feature.livetv.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import com.norteren.doevstream.core.ui.playback.BackgroundPlayback
import com.norteren.doevstream.core.ui.playback.LocalPipHost
import com.norteren.doevstream.core.ui.playback.PipController
import com.norteren.doevstream.core.ui.playback.PipHost
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel
import com.norteren.doevstream.feature.livetv.player.LiveAddonPlayback

/**
 * Doplnky vlastneho live TV playeru: zaregistruje ten isty [ExoPlayer] na
 * zdielany [PipHost] a (pri zapnutom pozadi) ho rovno pripne aj na
 * prehravanie na pozadi.
 */
@Composable
fun LiveOwnPlayerExtras(
    playback: LiveAddonPlayback,
    channel: LiveChannel?,
    pipEnabled: Boolean,
    backgroundEnabled: Boolean,
    onStepChannel: (Int) -> Unit,
) {
    val context = LocalContext.current
    val host = LocalPipHost.current
    // Efekty vzdy volaju najnovsi callback bez restartu.
    val currentOnStep by rememberUpdatedState(onStepChannel)
    // This lambda reads currentOnStep at call time, which is why onStepChannel can be left out of
    // the effect keys.
    val onStep: (Int) -> Unit = { currentOnStep(it) }

    DisposableEffect(host, pipEnabled) {
        val controller = host?.controller
        // When there is no host or controller, or PiP is off, any previous spec is cleared and
        // nothing is registered.
        if (controller == null || host == null || !pipEnabled) {
            controller?.update(null)
            return@DisposableEffect onDispose {}
        }

        val player = playback.player()
        host.player = player

        // Posle aktualny stav playeru do PiP controllera.
        fun push() {
            // The size is read at call time, so it is 0x0 until the player reports a video size.
            controller.update(
                PipController.Spec(player.playWhenReady, true, player.videoSize.width, player.videoSize.height, true),
            )
        }

        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                push()
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                push()
            }
        }
        player.addListener(listener)
        // This first push gives the controller state before any listener event fires.
        push()
        // Action strings other than these three are ignored.
        controller.onAction = { action ->
            when (action) {
                "next_channel" -> onStep(1)
                "prev_channel" -> onStep(-1)
                "play_pause" -> player.playWhenReady = !player.playWhenReady
            }
        }

        onDispose {
            player.removeListener(listener)
            controller.update(null)
            controller.onAction = {}
            // Host uvolnime iba ak este drzi tento player.
            if (host.player === player) host.player = null
        }
    }

    // Keying on channel?.key means a channel switch detaches the old entry and reattaches one with
    // the new title and artwork.
    DisposableEffect(pipEnabled, backgroundEnabled, channel?.key) {
        if (!backgroundEnabled || !pipEnabled || channel == null) {
            return@DisposableEffect onDispose {}
        }

        val player = playback.player()
        val activity = context as? Activity
        BackgroundPlayback.attach(
            context,
            BackgroundPlayback.Entry(
                player = player,
                live = true,
                title = channel.name,
                subtitle = channel.provider.ifBlank { null },
                artworkUri = channel.image,
                onChannel = { next -> onStep(if (next) 1 else -1) },
                openIntent = activity?.let { act ->
                    Intent(act, act.javaClass).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                    )
                },
            ),
        )

        onDispose {
            BackgroundPlayback.detach(player)
        }
    }
}

/** Varianta pre [LiveGuideViewModel]: pouzije jeho [LiveAddonPlayback] a kanaly
 *  prepina cez `stepOwnPlayer`. */
@Composable
fun LiveOwnPlayerExtras(
    model: LiveGuideViewModel,
    channel: LiveChannel?,
    pipEnabled: Boolean,
    backgroundEnabled: Boolean,
    channels: () -> List<LiveChannel>,
) {
    val currentChannels by rememberUpdatedState(channels)
    // The channel list is read when a step happens, not when the effect starts.
    val onStep: (Int) -> Unit = { delta -> model.stepOwnPlayer(currentChannels(), delta) }
    LiveOwnPlayerExtras(
        playback = model.playback,
        channel = channel,
        pipEnabled = pipEnabled,
        backgroundEnabled = backgroundEnabled,
        onStepChannel = onStep,
    )
}
