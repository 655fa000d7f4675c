package com.norteren.doevstream.feature.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.norteren.doevstream.core.network.SafeLog

/**
 * Mirrors ExoPlayer state into the ViewModel: play state, buffering and position, and tells a
 * real end of playback apart from a dud stream that ends early.
 */
class PlayerEventListener(
    private val viewModel: PlayerViewModel,
    private val exo: ExoPlayer,
    private val reportEndedAsDud: (durMs: Long) -> Unit,
    private val hasRenderedFirstFrame: MutableState<Boolean>,
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        viewModel.onPlayStateChanged(isPlaying)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Every state change also refreshes position and duration, not only buffering.
        viewModel.onBufferingChanged(playbackState == Player.STATE_BUFFERING)
        val pos = exo.currentPosition
        // Duration is negative while unknown, so it is passed on as 0.
        val dur = exo.duration.takeIf { it >= 0 } ?: 0L
        viewModel.onPositionChanged(pos, dur)
        if (playbackState == Player.STATE_ENDED) {
            // The raw duration is kept here. An unknown, negative value is outside 0..<60_000, so
            // it is not a short clip, but 45_000 ms on a non-live stream is.
            val durForEnded = exo.duration
            // Ending counts as completion only after a rendered frame and, for non-live streams,
            // with a known duration of at least a minute; anything else is reported as a dud.
            val isShortClip = !viewModel.isLiveStream() && durForEnded in 0..<60_000L
            if (hasRenderedFirstFrame.value && !isShortClip) {
                viewModel.onPlaybackEnded()
            } else {
                SafeLog.w("Failover", "STATE_ENDED on a dud stream (firstFrame=${hasRenderedFirstFrame.value} dur=${durForEnded}ms) -> cascade, not completion")
                reportEndedAsDud(durForEnded)
            }
        }
    }
}
