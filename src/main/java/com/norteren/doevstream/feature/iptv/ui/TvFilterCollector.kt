/*
 * Re-emits each upstream Boolean as true only when it is true and isTvDevice returns false for the
 * view model's context; a false value skips that check.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.core.ui.playback.isTvDevice
import kotlinx.coroutines.flow.FlowCollector

class TvFilterCollector<T>(
    private val downstream: FlowCollector<Boolean>,
    private val viewModel: IptvViewModel,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as Boolean) && !isTvDevice(viewModel.context))
    }
}
