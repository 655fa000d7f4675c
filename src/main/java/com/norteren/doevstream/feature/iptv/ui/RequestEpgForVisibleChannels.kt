package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.norteren.doevstream.feature.livetv.LiveChannel
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Pide a [model] solo el EPG de los canales VISIBLES en el [listState],
 * re-emitiendo al desplazarse: [snapshotFlow] observa `listState.layoutInfo` y
 * [distinctUntilChanged] ignora las re-emisiones cuyos índices no cambiaron.
 */
internal suspend fun requestEpgForVisibleChannels(
    listState: LazyListState,
    model: IptvViewModel,
    channels: State<List<LiveChannel>>,
) {
    // Only indices are tracked, so a new channel list with the same visible indices triggers no
    // new request.
    snapshotFlow { listState.layoutInfo.visibleItemsInfo.map { it.index } }
        .distinctUntilChanged()
        .collect { indices -> model.requestEpg(indices.mapNotNull { channels.value.getOrNull(it)?.key }) }
}
