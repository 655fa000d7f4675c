/*
 * Watches the player and calls push with the PipController, the player and the view model whenever
 * play-when-ready or the video size changes, so both kinds of change take the same path.
 */
package com.norteren.doevstream.feature.player

import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import com.norteren.doevstream.core.ui.playback.PipController

internal class PipStateListener(
    private val pip: PipController,
    private val player: ExoPlayer,
    private val viewModel: PlayerViewModel,
) : Player.Listener {
    override fun onPlayWhenReadyChanged(
        playWhenReady: Boolean,
        reason: Int,
    ) {
        push(pip, player, viewModel)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        push(pip, player, viewModel)
    }
}
