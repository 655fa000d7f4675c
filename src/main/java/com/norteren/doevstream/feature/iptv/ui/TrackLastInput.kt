/*
 * Records the time of the latest pointer event into shared state.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/** Registra qualquer entrada de ponteiro (toque/clique) no Initial pass. */
internal suspend fun AwaitPointerEventScope.trackLastInput(lastInput: MutableState<Long>) {
    while (true) {
        awaitPointerEvent(PointerEventPass.Initial)
        // nanoTime is monotonic, so only differences between stamps are meaningful.
        lastInput.value = System.nanoTime()
    }
}
