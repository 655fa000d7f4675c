/*
 * Watches which rows a lazy list shows and feeds their indices to EpgRequestCollector.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.norteren.doevstream.feature.livetv.LiveChannel
import kotlinx.coroutines.flow.distinctUntilChanged

private fun LazyListState.visibleItemIndices(): List<Int> =
    layoutInfo.visibleItemsInfo.map { it.index }

private suspend fun observeVisibleItems(
    listState: LazyListState,
    vm: IptvViewModel,
    channels: State<List<LiveChannel>>,
) {
    // snapshotFlow re-reads layout state on each snapshot change; distinctUntilChanged drops
    // repeats so only new visible sets trigger requests.
    snapshotFlow { listState.visibleItemIndices() }
        .distinctUntilChanged()
        .collect(EpgRequestCollector(vm, channels))
}
