/*
 * Waits 100 ms, then focuses the top-left cell of the grid, ignoring any failure.
 */
package com.norteren.doevstream.tv.ui.components

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

private suspend fun focusFirstDigitAfterDelay(frs: List<List<FocusRequester>>) {
    delay(100)
    try {
        frs[0][0].requestFocus()
    } catch (_: Exception) {
    }
}
