/*
 * Pauses 50 ms, then requests focus on the row requester keyed by the active row index.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.runtime.MutableState

private suspend fun focusActiveRowSecond(
    activeRowIndex: MutableState<Int>,
    rowFocusRequesterMap: Map<Int, androidx.compose.ui.focus.FocusRequester>
) {
    kotlinx.coroutines.delay(50)
    try {
        // The index is read after the pause, so a change made during it is used.
        val idx = activeRowIndex.value
        rowFocusRequesterMap[idx]?.requestFocus()
    } catch (e: Exception) { }
}
