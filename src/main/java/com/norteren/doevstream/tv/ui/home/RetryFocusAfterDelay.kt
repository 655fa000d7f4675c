package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Retries focus after a short delay, ignoring any failure.
 */
suspend fun retryFocusAfterDelay(retryFR: FocusRequester) {
    // Waits 100 ms before the second attempt; a failed retry is ignored.
    delay(100)
    try { retryFR.requestFocus() } catch (_: Exception) {}
}
