/*
 * Turns a (country, isTv) pair into the group lists for that country and forwards every list to
 * the collector.
 */
package com.norteren.doevstream.feature.iptv.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class GroupsTransform(
    private val viewModel: IptvViewModel,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        val pair = value as Pair<String?, Any?>
        val country = pair.first
        val isTv = pair.second as Boolean
        // A null country, or one containing an asterisk such as "*fav", yields a single empty list
        // instead of a DAO query.
        val result: Flow<Any?> = if (country != null && !country.contains("*")) {
            viewModel.repo.dao.groups(country, isTv)
        } else {
            flowOf(emptyList<Any?>())
        }
        collector.emitAll(result)
    }
}
