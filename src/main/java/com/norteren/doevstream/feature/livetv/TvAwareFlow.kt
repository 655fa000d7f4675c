/*
 * Passes each upstream flag through, but forces false on TV devices, checking the device again for
 * every emitted value.
 */
package com.norteren.doevstream.feature.livetv

import com.norteren.doevstream.core.ui.playback.isTvDevice

private class TvAwareFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Boolean>,
    private val viewModel: LiveGuideViewModel,
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        upstream.collect { value ->
            collector.emit(value && !isTvDevice(viewModel.context))
        }
    }
}
