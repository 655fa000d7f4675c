/*
 * Waits 50 ms, then moves focus to the requester registered for the active row index, ignoring any
 * exception.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.runtime.MutableState

private suspend fun focusActiveRowFirst(
    activeRowIndex: MutableState<Int>,
    rowFocusRequesterMap: Map<Int, androidx.compose.ui.focus.FocusRequester>
) {
    kotlinx.coroutines.delay(50)
    try {
        val idx = activeRowIndex.value
        // A row index with no map entry does nothing.
        rowFocusRequesterMap[idx]?.requestFocus()
    } catch (e: Exception) { }
}
