package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester

/**
 * Tries to give focus to the key sink, ignoring any failure.
 */
fun requestSinkFocus(sinkFR: FocusRequester) {
    // Any failure, such as an unattached requester, leaves focus where it was.
    try { sinkFR.requestFocus() } catch (_: Exception) {}
}
