package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** Focus premier item de l'interface après ~150 ms. */
suspend fun requestInterfaceFirstFocusAfterDelay(interfaceFirstFR: FocusRequester) {
    delay(150)
    // Compose throws if the requester is not attached to a node; that is ignored.
    try { interfaceFirstFR.requestFocus() } catch (_: Exception) {}
}
