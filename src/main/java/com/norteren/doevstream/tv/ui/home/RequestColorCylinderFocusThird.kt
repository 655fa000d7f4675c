package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** Focus sur le cylindre couleur après ~150 ms. */
suspend fun requestColorCylinderFocusThird(colorCylinderFR: FocusRequester) {
    delay(150)
    // Exceptions from requestFocus are swallowed, so callers never see a failed focus.
    try { colorCylinderFR.requestFocus() } catch (_: Exception) {}
}
