/*
 * Casts each incoming value to the isTv Boolean and re-emits every list from the DAO's countries
 * query for that flag until that flow completes.
 */
package com.norteren.doevstream.feature.iptv.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class CountriesTransform(
    private val viewModel: IptvViewModel,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        collector.emitAll(viewModel.repo.dao.countries(value as Boolean))
    }
}
