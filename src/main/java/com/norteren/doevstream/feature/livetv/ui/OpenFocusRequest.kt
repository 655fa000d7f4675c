package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.ui.focus.FocusRequester

/**
 * Richiede il focus a [openFR]; eventuali errori della richiesta
 * vengono ignorati.
 */
suspend fun requestOpenFocus(openFR: FocusRequester) {
    // Any failure, such as a requester not yet attached, is swallowed so the calling coroutine
    // continues.
    runCatching { openFR.requestFocus() }
}
