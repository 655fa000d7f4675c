/*
 * Waits 150 ms, then requests focus on the nav requester, swallowing any exception.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester

private suspend fun focusNavAfterDelay(navFocusRequester: FocusRequester) {
    kotlinx.coroutines.delay(150)
    try { navFocusRequester.requestFocus() } catch (e: Exception) { }
}
