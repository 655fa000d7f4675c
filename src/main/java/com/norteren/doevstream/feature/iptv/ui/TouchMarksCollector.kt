package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

/** On every pointer event, seen in the Initial pass, records [inGuide] as the guide-touched state. */
internal suspend fun PointerInputScope.trackGuideTouch(
    inGuide: Boolean,
    guideTouched: MutableState<Boolean>,
) {
    awaitPointerEventScope {
        // Ends only when the pointer input scope is cancelled.
        while (true) {
            // The Initial pass sees the event before child handlers, so the flag is set even when
            // a child consumes the event; this loop consumes nothing.
            awaitPointerEvent(PointerEventPass.Initial)
            guideTouched.value = inGuide
        }
    }
}
