/*
 * Selects the first emitted group when a concrete country is chosen and the current group is
 * missing from the list.
 */
package com.norteren.doevstream.feature.iptv.ui

class GroupListCollector(private val model: IptvViewModel) : kotlinx.coroutines.flow.FlowCollector<List<com.norteren.doevstream.feature.iptv.data.GroupCount>> {
    override suspend fun emit(value: List<com.norteren.doevstream.feature.iptv.data.GroupCount>) {
        val selectedCountry = model._country.value
        // A null country, or one containing "*", leaves the group unchanged.
        if (selectedCountry == null || selectedCountry.contains("*")) return
        if (value.isEmpty()) return
        // An empty list also leaves the group unchanged.
        if (value.any { result -> result.groupName == model._group.value }) return
        model._group.value = value.first().groupName
    }
}
