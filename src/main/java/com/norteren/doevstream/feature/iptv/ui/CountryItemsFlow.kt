/*
 * Wraps the source flow so that each list of country counts it emits goes through the view model's
 * countryItems, and that result is emitted downstream, once per upstream value.
 */
package com.norteren.doevstream.feature.iptv.ui

import com.norteren.doevstream.feature.iptv.data.CountryCount
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CountryItemsFlow(
    private val source: Flow<Any?>,
    private val model: IptvViewModel,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(Collector(collector, model))
    }

    private class Collector(private val downstream: FlowCollector<Any?>, private val model: IptvViewModel) : FlowCollector<Any?> {
        override suspend fun emit(t: Any?) {
            // A null or non-list value makes this cast throw and ends collection; element types go
            // unchecked because of erasure.
            @Suppress("UNCHECKED_CAST")
            val items = t as List<CountryCount>
            return downstream.emit(model.countryItems(items))
        }
    }
}
