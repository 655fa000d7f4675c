/*
 * Passes a scrub-frame capture straight to captureFramesForScrub with no delay, unlike
 * moveScrubCapture, which waits 200 ms first.
 */
package com.norteren.doevstream.feature.player

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import unnamed.oz6

// Captures scrub preview frames starting at [startPos] into [thumbnailCache].
internal suspend fun captureScrubFrames(
    player: ExoPlayer,
    view: PlayerView,
    startPos: Long,
    dur: Long,
    thumbnailCache: oz6,
    origPos: Long,
    seekStepMs: Long,
) {
    // Arguments pass through unchanged, with startPos in the slot where moveScrubCapture passes
    // captureTarget.
    captureFramesForScrub(player, view, startPos, dur, thumbnailCache, origPos, seekStepMs)
}
