/*
 * Builds one row of the live-TV guide for the channel at a lazy-list index. It reads the channel,
 * its curated app from the view model and any YouTube live info from shared state, turns these
 * into a programme list, and hands everything to GuideRow. Up, down, focus and exit callbacks
 * route row events to the view model, to the caller's callbacks, or into the shared focusedKey
 * state. A per-channel-key map of focus requesters is shared across rows so that each key keeps
 * the same requester across recompositions.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.norteren.doevstream.feature.livetv.ChannelPayload
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel
import com.norteren.doevstream.feature.livetv.YouTubeLiveInfo

/**
 * Implements the LazyItemScope.(Int) -> Unit function type, so an instance can be passed as
 * lazy-list item content with every input fixed when it is constructed.
 */
private class ChannelRowItem(
    private val items: List<LiveChannel>,
    private val vm: LiveGuideViewModel,
    private val now: Long,
    private val leading: Dp,
    private val touch: Boolean,
    private val onOpenPremium: (LiveChannel) -> Unit,
    private val channelsState: androidx.compose.runtime.State<List<LiveChannel>>,
    private val entryFocusRequester: androidx.compose.ui.focus.FocusRequester,
    private val onExitUp: () -> Unit,
    private val ytInfosState: androidx.compose.runtime.State<Map<String, YouTubeLiveInfo>>,
    private val favoritesState: androidx.compose.runtime.State<Set<String>>,
    private val zapList: androidx.compose.runtime.MutableState<List<LiveChannel>>,
    private val fullscreen: androidx.compose.runtime.MutableState<Boolean>,
    private val focusedKey: androidx.compose.runtime.MutableState<String?>,
    private val rowFocusRequesters: MutableMap<String, FocusRequester>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; otherwise the lookup throws.
        val channel = items[index]
        // Only app channels ask the view model for an app, so other channels get a null appName.
        val app = if (channel.isApp) vm.appFor(channel) else null
        // A non-YouTube payload yields null here, which leaves info null as well.
        val tubePayload = channel.payload as? ChannelPayload.YouTube
        // Reads the current map in the state by YouTube channel id, so a missing entry also gives
        // null info.
        val info = tubePayload?.let { ytInfosState.value[it.channelId] }
        val programmes =
            programmesFor(channel, info, curatedAppName = app?.name)
        val isFav = channel.key in favoritesState.value
        val itemKey = channel
        // Touch layouts use a 46 dp row with shimmer and others a 52 dp row without it. Each
        // callback is remembered against its listed inputs and rebuilt only when one of them
        // changes, and getOrPut creates a requester once per channel key and reuses it afterwards.
        GuideRow(
            channel = channel,
            programmes = programmes,
            now = now,
            isFavorite = isFav,
            appName = app?.name,
            leadingWidth = leading,
            rowHeight = if (touch) 46.dp else 52.dp,
            shimmer = touch,
            onUp = remember(vm, itemKey) { { vm.onUpFor(itemKey) } },
            onDown =
                remember(vm, onOpenPremium, channelsState, itemKey) {
                    { onOpenPremium(itemKey) }
                },
            onFocus = remember(itemKey) { { focusedKey.value = itemKey.key } },
            modifier =
                Modifier.focusRequester(
                    rowFocusRequesters.getOrPut(itemKey.key) { FocusRequester() },
                ),
            onExitUp =
                remember(scope, index, entryFocusRequester, onExitUp) {
                    { _ ->
                        onExitUp()
                    }
                },
        )
    }
}
