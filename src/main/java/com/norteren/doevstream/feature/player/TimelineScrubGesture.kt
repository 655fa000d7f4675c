package com.norteren.doevstream.feature.player

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Touch scrub gesture on the progress track. When a finger lands it shows the controls, resets
 * their auto-hide timer and starts scrubbing at the finger's X; while the finger stays down the
 * scrub position follows it, and on release the last position is confirmed.
 * Callbacks and duration are read through `.value` at gesture time so the latest ones from
 * recomposition are used.
 */
internal suspend fun PointerInputScope.scrubGesture(
    latestOnShow: State<() -> Unit>,
    latestOnResetTimer: State<() -> Unit>,
    latestDurationMs: State<Long>,
    latestOnScrubStart: State<() -> Unit>,
    latestOnScrubMoveTo: State<(Long) -> Unit>,
    latestOnScrubConfirm: State<() -> Unit>,
) {
    awaitEachGesture {
        // Maps a finger X on the track to a position within durationMs.
        fun posFor(durationMs: Long, x: Float): Long =
            ((x / size.width).coerceIn(0f, 1f) * durationMs).toLong()

        // requireUnconsumed = false lets a touch that another handler already consumed still start
        // a scrub.
        val syncDown = awaitFirstDown(requireUnconsumed = false)
        syncDown.consume()
        latestOnShow.value()
        latestOnResetTimer.value()
        // The duration is read once per gesture.
        val duration = latestDurationMs.value
        val durationSafe = if (duration < 0L) 0L else duration
        latestOnScrubStart.value()
        // With a 1000 px track and 600_000 ms, x = 250 gives 150_000 ms; x beyond the track clamps
        // to 0 or the full duration.
        latestOnScrubMoveTo.value(posFor(durationSafe, syncDown.position.x))
        val pointerId = syncDown.id
        // Follows the first pointer until it is lifted; if it disappears the gesture ends
        // without confirming.
        while (true) {
            val change =
                awaitPointerEvent()
                    .changes
                    .firstOrNull { it.id == pointerId }
                    ?: break
            if (change.pressed) {
                change.consume()
                // Each move restarts the auto-hide timer while scrubbing.
                latestOnResetTimer.value()
                latestOnScrubMoveTo.value(posFor(durationSafe, change.position.x))
            } else {
                change.consume()
                // The release position is applied before confirming, so the confirmed position is
                // where the finger lifted.
                latestOnScrubMoveTo.value(posFor(durationSafe, change.position.x))
                latestOnScrubConfirm.value()
                break
            }
        }
    }
}
