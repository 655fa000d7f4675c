/*
 * Holds the four millisecond durations that buildLoadControl passes to setBufferDurationsMs.
 */
package com.norteren.doevstream.feature.player

data class BufferDurations(
    val minMs: Int,
    val maxMs: Int,
    val playbackMs: Int,
    val rebufferMs: Int,
)
