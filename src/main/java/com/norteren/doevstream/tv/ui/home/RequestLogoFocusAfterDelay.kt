/*
 * Waits, then hands focus to the logo; must run inside a coroutine.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** Focus au logo après ~350 ms. */
suspend fun requestLogoFocusAfterDelay(logoFocusRequester: FocusRequester) {
    // Cancellation during this wait skips the focus request.
    delay(350)
    // Failures are swallowed silently.
    try { logoFocusRequester.requestFocus() } catch (_: Exception) {}
}
