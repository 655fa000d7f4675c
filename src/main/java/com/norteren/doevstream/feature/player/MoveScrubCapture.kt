package com.norteren.doevstream.feature.player

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay
import unnamed.oz6

// Waits 200 ms, then captures scrub preview frames around [captureTarget] into [thumbnailCache].
internal suspend fun moveScrubCapture(
    player: ExoPlayer,
    view: PlayerView,
    captureTarget: Long,
    dur: Long,
    thumbnailCache: oz6,
    origPos: Long,
    seekStepMs: Long,
) {
    // The wait comes first, so if the calling coroutine is cancelled during it, no capture runs.
    delay(200)
    captureFramesForScrub(player, view, captureTarget, dur, thumbnailCache, origPos, seekStepMs)
}
