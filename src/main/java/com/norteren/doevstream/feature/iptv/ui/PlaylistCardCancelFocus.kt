package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Effect body of the playlist card: frees the focus of [cancelFocus].
 * A requester without attached nodes throws, which is ignored.
 */
internal suspend fun CoroutineScope.cancelPlaylistFocus(cancelFocus: FocusRequester) {
    try {
        // Any throw is swallowed, so the effect always completes normally.
        cancelFocus.freeFocus()
    } catch (_: Throwable) {
    }
}
