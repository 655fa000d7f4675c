package com.norteren.doevstream.tv.ui.home

import kotlinx.coroutines.delay
import androidx.compose.ui.focus.FocusRequester

// Move focus to the billboard after a short delay; failures are ignored.
internal suspend fun requestBillboardFocus(billboardFocusRequester: FocusRequester) {
    // Cancelling during the 50 ms delay skips the request, since delay sits outside the try.
    delay(50)
    try { billboardFocusRequester.requestFocus() } catch (e: Exception) {}
}
