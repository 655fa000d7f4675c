/*
 * Builds the player's load control and sizes its buffers by device memory. buildLoadControl reads
 * total RAM and the low-RAM flag from ActivityManager, and bufferDurationsFor picks one of two
 * duration sets. It logs the choice, then applies those durations and a fixed byte target. The new
 * allocator is stored in lastAllocator.
 */
package com.norteren.doevstream.feature.player

import android.app.ActivityManager
import android.content.Context

import com.norteren.doevstream.core.network.SafeLog

import androidx.media3.common.C
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.upstream.DefaultAllocator

/**
 * 3 GiB: devices with at least this much total RAM that are not flagged low-RAM get the larger
 * buffers.
 */
const val LOW_MEMORY_BYTES = 3L * 1024 * 1024 * 1024

fun bufferDurationsFor(totalMemBytes: Long, isLowRamDevice: Boolean): BufferDurations {
    // For example, a 4 GiB device that reports isLowRamDevice still gets the 5 s/8 s set, because
    // either condition alone rules out the large set.
    val big = !isLowRamDevice && totalMemBytes >= LOW_MEMORY_BYTES
    return if (big) {
        BufferDurations(minMs = 20_000, maxMs = 50_000, playbackMs = 2_500, rebufferMs = 5_000)
    } else {
        BufferDurations(minMs = 5_000, maxMs = 8_000, playbackMs = 1_500, rebufferMs = 3_000)
    }
}

/** Allocator of the most recently built load control. */
@Volatile
var lastAllocator: DefaultAllocator? = null

fun buildLoadControl(context: Context): LoadControl {
    // The !! throws a NullPointerException if no ActivityManager is returned.
    val am = context.getSystemService(ActivityManager::class.java)!!
    val mi = ActivityManager.MemoryInfo()
    am.getMemoryInfo(mi)
    val lowRam = am.isLowRamDevice
    val d = bufferDurationsFor(mi.totalMem, lowRam)
    SafeLog.d(
        "PlaybackStats",
        "buffer ${d.minMs}/${d.maxMs} ms (RAM ${mi.totalMem / (1024 * 1024)} MB, lowRam=$lowRam)",
    )
    val allocator = DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE).also { lastAllocator = it }
    // Target buffer size in bytes.
    val targetBytes = 144_179_200
    // setBufferDurationsMs checks the durations (playback and rebuffer >= 0, min >= both, max >= min)
    // before building the load control.
    return DefaultLoadControl.Builder()
        .setAllocator(allocator)
        .setBufferDurationsMs(d.minMs, d.maxMs, d.playbackMs, d.rebufferMs)
        .setTargetBufferBytes(targetBytes)
        .setPrioritizeTimeOverSizeThresholds(false)
        .build()
}
