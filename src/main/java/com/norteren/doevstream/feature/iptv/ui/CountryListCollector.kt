/*
 * Keeps the view model's selected country in line with each emitted country list, and resets
 * country and group when the selection no longer fits.
 */
package com.norteren.doevstream.feature.iptv.ui

class CountryListCollector(private val model: IptvViewModel) : kotlinx.coroutines.flow.FlowCollector<List<com.norteren.doevstream.feature.iptv.ui.CountryItem>> {
    override suspend fun emit(value: List<com.norteren.doevstream.feature.iptv.ui.CountryItem>) {
        val items = ArrayList<com.norteren.doevstream.feature.iptv.ui.CountryItem>().apply {
            for (item in value) {
                // Items with isMarks set never count as a selectable country.
                if (!item.isMarks) add(item)
            }
        }
        val current = model._country.value
        // A selection containing "*" is kept; any other selection must match the key of a kept
        // item.
        val valid = current != null && (current.contains("*") ||
                (items.isNotEmpty() && items.any { result -> result.key == current }))
        if (!valid) {
            // Example: with current "de" and keys [fr, it], the country becomes "fr" and the group
            // null.
            model._country.value = items.firstOrNull()?.key
            model._group.value = null
        }
    }
}
