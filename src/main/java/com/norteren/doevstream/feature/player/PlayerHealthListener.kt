package com.norteren.doevstream.feature.player

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.norteren.doevstream.core.network.NetworkGate

/**
 * Feeds playback progress and failures of the player back to the caller's callbacks and state.
 */
internal class PlayerHealthListener(
    private val player: ExoPlayer,
    private val judgeAttempt: (Boolean) -> Unit,
    private val hasRenderedFirstFrame: MutableState<Boolean>,
    private val detectedVideoFps: MutableFloatState,
    private val reportFailed: (String) -> Unit,
) : Player.Listener {
    /**
     * A timeline change counts as progress for the current attempt, the same as a first frame.
     */
    override fun onTimelineChanged(
        timeline: androidx.media3.common.Timeline,
        reason: Int,
    ) {
        judgeAttempt(false)
    }

    override fun onRenderedFirstFrame() {
        hasRenderedFirstFrame.value = true
        // Remember the stream's frame rate once the first frame is on screen.
        val videoFmt = player.videoFormat
        // An unknown frame rate is reported as a negative value, so the previous detected rate is
        // kept.
        if (videoFmt != null && videoFmt.frameRate > 0f) {
            detectedVideoFps.floatValue = videoFmt.frameRate
        }
        judgeAttempt(false)
    }

    override fun onPlayerError(error: PlaybackException) {
        // While the network gate is closed the stream is kept; reopening prepares it again.
        if (NetworkGate.isClosed) return
        // Only the error code name is reported, not the message or cause.
        reportFailed("player error: " + error.errorCodeName)
    }
}
