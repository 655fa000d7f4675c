/*
 * Turns one selection value into a flow of channel lists, then emits everything that flow produces
 * into the collector, suspending until that flow completes.
 */
package com.norteren.doevstream.feature.iptv.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class ChannelsTransform(
    private val viewModel: IptvViewModel,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        // Expects a Triple of a (country, group) pair, the isTv flag and the names map; any other
        // shape throws ClassCastException.
        val triple = value as Triple<Pair<String?, Any?>, Boolean, Map<String, String>>
        val pair = triple.first
        val isTv = triple.second
        val names = triple.third
        val country = pair.first
        val group = pair.second as String?
        // "*fav" and "*rec" select the favorites and recents lists instead of a database group
        val result: Flow<Any?> = when {
            country == "*fav" -> ChannelFavoritesFlow(viewModel.iptvFavorites, viewModel, isTv, names)
            country == "*rec" -> ChannelRecentsFlow(viewModel.iptvRecents, viewModel, isTv, names)
            // The special keys are checked first, so their group is ignored; otherwise a database
            // query needs both a country and a group, and a null in either yields one empty list.
            country != null && group != null -> ChannelRowsFlow(
                viewModel.repo.dao.channels(country, group, isTv),
                viewModel,
                names,
            )
            else -> flowOf(emptyList<Any?>())
        }
        collector.emitAll(result)
    }
}
