package com.norteren.doevstream.feature.player

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

// Records a touch as the latest input once a pointer goes down.
internal suspend fun AwaitPointerEventScope.recordTouchInput(
    lastInputTimeMs: AtomicLong,
    lastInputWasTouch: AtomicBoolean,
) {
    // Downs already consumed by child elements still count as input.
    awaitFirstDown(requireUnconsumed = false)
    // A touch marks the time and the touch flag, so the next key press can clear the flag again.
    lastInputTimeMs.set(System.currentTimeMillis())
    lastInputWasTouch.set(true)
}
