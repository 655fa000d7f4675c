/*
 * Suspends for 120 ms, then requests focus on the given row, ignoring any exception the request
 * throws.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

// 120 ms bekleyip iptvRowFR'ye focus ister
internal suspend fun requestIptvRowFocusAfterDelay(iptvRowFR: FocusRequester) {
    delay(120)
    try { iptvRowFR.requestFocus() } catch (e: Exception) {}
}
