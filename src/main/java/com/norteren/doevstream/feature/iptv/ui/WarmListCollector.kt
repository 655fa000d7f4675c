/*
 * Loads EPG data for at most the first 120 channels of each emitted list, but skips a first
 * emission that equals the pre-warmed list.
 */
package com.norteren.doevstream.feature.iptv.ui

import kotlin.jvm.internal.Ref

class WarmListCollector(
    private val first: Ref.BooleanRef,
    private val warmList: List<com.norteren.doevstream.feature.livetv.LiveChannel>,
    private val model: IptvViewModel,
) : kotlinx.coroutines.flow.FlowCollector<List<com.norteren.doevstream.feature.livetv.LiveChannel>> {
    override suspend fun emit(value: List<com.norteren.doevstream.feature.livetv.LiveChannel>) {
        // The first emission is skipped when it equals the pre-warmed list
        val skipFirst = first.element && value == warmList
        // The flag is cleared after the first emission, so later lists that equal warmList still
        // load.
        first.element = false
        if (!skipFirst) model.loadEpg(value.take(120))
    }
}
