/*
 * Stamps `lastInput` with `System.nanoTime()` on every pointer event, looping until the
 * pointer-input coroutine is cancelled.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

private suspend fun AwaitPointerEventScope.freeTenFootContentInputLoop(lastInput: MutableState<Long>) {
    while (true) {
        // The Initial pass sees events before children do, and nothing is consumed, so child
        // handling proceeds normally.
        awaitPointerEvent(PointerEventPass.Initial)
        lastInput.value = System.nanoTime()
    }
}
