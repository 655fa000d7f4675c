package com.norteren.doevstream.tv.ui

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester

/** Scrolls the grid to the top and focuses the first card. */
private suspend fun focusFirstCard(gridState: LazyGridState, firstCardFR: FocusRequester) {
    // A failed scroll skips the focus request; a failed focus request is ignored.
    try { gridState.scrollToItem(0) } catch (_: Exception) { return }
    try { firstCardFR.requestFocus() } catch (_: Exception) {}
}
