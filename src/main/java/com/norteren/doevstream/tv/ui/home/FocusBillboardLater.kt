/*
 * After a 50 ms delay, gives focus to the billboard requester, ignoring any thrown exception.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester

private suspend fun focusBillboardLater(billboardFocusRequester: FocusRequester) {
    kotlinx.coroutines.delay(50)
    try { billboardFocusRequester.requestFocus() } catch (e: Exception) { }
}
