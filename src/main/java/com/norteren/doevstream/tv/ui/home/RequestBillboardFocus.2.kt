package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Requests focus for the billboard after a short delay.
 */
suspend fun requestBillboardFocus(billboardFocusRequester: FocusRequester) {
    // Waits 50 ms before requesting; a failure leaves focus unchanged.
    delay(50)
    try { billboardFocusRequester.requestFocus() } catch (_: Exception) {}
}
