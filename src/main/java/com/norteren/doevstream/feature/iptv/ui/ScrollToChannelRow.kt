/*
 * Scrolls to a channel's row by key, then requests focus on it.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.norteren.doevstream.feature.livetv.LiveChannel
import kotlinx.coroutines.delay

private suspend fun scrollToChannelRow(
    channels: State<List<LiveChannel>>,
    key: String,
    listState: LazyListState,
    rowFRs: Map<String, FocusRequester>,
) {
    val target = channels.value.indexOfFirst { it.key == key }
    if (target < 0) return
    try {
        listState.scrollToItem(target)
    } catch (_: Throwable) {
    }
    // The pause lets the scrolled-to row compose and attach its FocusRequester first.
    delay(60L)
    try {
        // A key absent from rowFRs makes getValue throw; that is swallowed.
        rowFRs.getValue(key).requestFocus()
    } catch (_: Throwable) {
    }
}
