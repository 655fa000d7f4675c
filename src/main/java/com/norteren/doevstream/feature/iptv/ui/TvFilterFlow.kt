/*
 * Wraps an upstream flow of Booleans so that each collection passes them through
 * TvFilterCollector, which emits false on devices that isTvDevice reports as TV.
 */
package com.norteren.doevstream.feature.iptv.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TvFilterFlow(
    private val upstream: Flow<Any?>,
    private val viewModel: IptvViewModel,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(TvFilterCollector(collector, viewModel))
    }
}
