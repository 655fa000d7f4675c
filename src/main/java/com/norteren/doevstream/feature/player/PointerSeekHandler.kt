/*
 * Turns a single tap into a toggle of the controls and a double tap into a seek of seekStepMs,
 * recording the time of each gesture as the last input.
 */
package com.norteren.doevstream.feature.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicLong

internal class PointerSeekHandler(
    private val lastInputTimeMs: AtomicLong,
    private val player: ExoPlayer,
    private val seekStepMs: Long,
    private val viewModel: PlayerViewModel,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Because a double-tap handler is given, a single tap is reported only after the
        // double-tap window has passed.
        detectTapGestures(
            onDoubleTap = { offset ->
                lastInputTimeMs.set(System.currentTimeMillis())
                val halfWidth = size.width / 2
                // Double tap on the left half seeks back, on the right half forward.
                if (offset.x < halfWidth) {
                    // Clamped at zero: at 5000 ms with a 10000 ms step, the seek goes to 0.
                    player.seekTo((player.currentPosition - seekStepMs).coerceAtLeast(0L))
                } else {
                    // Clamped to the duration: at 95000 ms, with a 10000 ms step and a duration of
                    // 100000 ms, the seek lands on 100000.
                    player.seekTo(
                        (player.currentPosition + seekStepMs).coerceAtMost(player.duration.coerceAtLeast(0L)),
                    )
                }
            },
            onTap = {
                viewModel.toggleControls()
                lastInputTimeMs.set(System.currentTimeMillis())
            },
        )
    }
}
