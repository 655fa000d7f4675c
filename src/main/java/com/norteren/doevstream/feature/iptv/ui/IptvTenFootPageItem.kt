/*
 * Builds the guide row for one channel of the lazy channel column from the item index. It reads
 * guide data and favorites through State objects, so changes to them recompose the row. It fills
 * the shared per-channel focus-requester map. It hands per-channel remembered tap, zap, focus and
 * key callbacks to GuideRow.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveExtensionHost
import com.norteren.doevstream.feature.livetv.Programme
import com.norteren.doevstream.feature.livetv.ui.GuideRow

/**
 * Item content of the guide's channel column: one [GuideRow] per channel,
 * with every captured value passed in through the constructor.
 */
internal class IptvTenFootPageItem(
    private val items: List<LiveChannel>,
    private val touch: Boolean,
    private val now: Long,
    private val leading: Float,
    private val vm: IptvViewModel,
    private val channelsState: State<List<LiveChannel>>,
    private val focusedKeyState: MutableState<String?>,
    private val marksSelected: Boolean,
    private val host: LiveExtensionHost,
    private val windowMin: Int,
    private val collapsed: Boolean,
    private val epgState: State<Map<String, List<Programme>>>,
    private val favoritesState: State<Set<String>>,
    private val rowFocusRequesters: MutableMap<String, FocusRequester>,
    private val zapListState: MutableState<List<LiveChannel>>,
    private val fullscreenState: MutableState<Boolean>,
    private val col2FocusRequester: FocusRequester,
) {

@Composable
operator fun invoke(scope: LazyItemScope, index: Int) {
    // index must be inside items, or the lookup throws.
    val channel = items[index]
    // A channel key missing from the guide map gives an empty list, which leads to the fallback
    // bar below.
    val epg = epgState.value[channel.key] ?: emptyList()
    // A channel without guide data shows a single bar with its name.
    val bars = if (epg.isEmpty()) listOf(Programme(title = channel.name)) else epg
    // The row is marked selected when its channel key is in the favorites set.
    val selected = channel.key in favoritesState.value
    // Touch layouts use smaller sizes: a 46 logo and 48 row, against 52 and 58 otherwise.
    val logoSize = if (touch) 46f else 52f
    val rowHeight = if (touch) 48f else 58f
    // Each row gets its own focus requester, keyed by channel.
    val rowFocus = rowFocusRequesters.getOrPut(channel.key) { FocusRequester() }
    val rawModifier = Modifier.focusRequester(rowFocus)
    // Row callbacks are remembered per channel so recomposition reuses them.
    val action = remember(vm, channel) { channelTapAction(vm, channel) }
    val onZap = remember(vm, channelsState, channel) {
        channelZapAction(vm, channel, channelsState, zapListState, fullscreenState)
    }
    val onFocus = remember(focusedKeyState, channel) {
        channelFocusAction(channel, focusedKeyState)
    }
    val onMark = null
    // col2FocusRequester is not among the remember keys, so the remembered action keeps the
    // requester it was built with until scope, index, host or marksSelected changes.
    val keyAction = remember(scope, index, host, marksSelected) {
        channelKeyAction(scope, index, host, marksSelected, col2FocusRequester)
    }
    GuideRow(channel, bars, now, selected, null, leading, logoSize, touch,
        action, onZap, onFocus, onMark, rawModifier, keyAction, rowHeight,
        windowMin, collapsed)
}
}
