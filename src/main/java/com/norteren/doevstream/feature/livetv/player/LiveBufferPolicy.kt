package com.norteren.doevstream.feature.livetv.player

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl

/**
 * Buffer policies for the live player.
 */
internal object LiveBufferPolicy {

    /**
     * ~5-8s forward buffer, 1.5s to playback start and 3s after a
     * rebuffer, with a 24 MiB byte target.
     */
    @OptIn(UnstableApi::class) // DefaultLoadControl.Builder setters
    fun lowTierLoadControl(): LoadControl = DefaultLoadControl.Builder()
        .setTargetBufferBytes(24 * 1024 * 1024)
        .setBufferDurationsMs(
            /* minBufferMs = */ 5_000,
            /* maxBufferMs = */ 8_000,
            /* bufferForPlaybackMs = */ 1_500,
            /* bufferForPlaybackAfterRebufferMs = */ 3_000,
        )
        .build()

    /**
     * These mirror the literals in lowTierLoadControl, so change both together.
     */
    const val MIN_MS = 5_000
    const val MAX_MS = 8_000
    const val PLAYBACK_MS = 1_500
    const val REBUFFER_MS = 3_000
    /**
     * 24 * 1024 * 1024 = 25,165,824 bytes.
     */
    const val TARGET_BYTES = 24 * 1024 * 1024
}
