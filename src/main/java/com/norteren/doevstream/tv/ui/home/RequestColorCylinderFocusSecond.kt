package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** Focus sur le cylindre couleur après ~150 ms. */
suspend fun requestColorCylinderFocusSecond(colorCylinderFR: FocusRequester) {
    // Cancellation thrown by delay is outside the try, so it still propagates.
    delay(150)
    try { colorCylinderFR.requestFocus() } catch (_: Exception) {}
}
