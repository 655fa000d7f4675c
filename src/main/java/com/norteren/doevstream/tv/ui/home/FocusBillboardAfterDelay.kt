/*
 * Suspends 50 ms, then requests focus on the billboard requester; any exception thrown is
 * discarded.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester

private suspend fun focusBillboardAfterDelay(billboardFocusRequester: FocusRequester) {
    kotlinx.coroutines.delay(50)
    try { billboardFocusRequester.requestFocus() } catch (e: Exception) { }
}
