/*
 * Turns a nullable string flow into a Boolean flow of whether each value is non-blank, using the
 * blank-check collector.
 */
package com.norteren.doevstream.feature.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HomeViewModelBlankCheckFlow(private val upstream: Flow<String?>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(HomeViewModelBlankCheckCollector(collector))
    }
}
