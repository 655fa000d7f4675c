package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** Focus sur le cylindre couleur après ~150 ms. */
suspend fun requestColorCylinderFocusFirst(colorCylinderFR: FocusRequester) {
    // Cancelling the caller during this wait skips the focus request entirely.
    delay(150)
    try { colorCylinderFR.requestFocus() } catch (_: Exception) {}
}
