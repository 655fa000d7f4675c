package com.norteren.doevstream.feature.livetv

import com.norteren.doevstream.core.database.entity.AddonEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Watches the addon list; falls back to the free source when the selected addon is gone and drops channel maps of removed addons. */
private class AddonChannelsCollector(
    private val viewModel: LiveGuideViewModel,
) : FlowCollector<List<AddonEntity>> {
    override suspend fun emit(addons: List<AddonEntity>) {
        val current = viewModel._selectedSource.value
        // A selection of the form addon:<id> with no matching listed addon falls back to the free
        // source.
        if (current.startsWith("addon:") &&
            (addons.isEmpty() || addons.none { "addon:${it.id}" == current })
        ) {
            viewModel.selectSource("free")
        }
        // Map keys are bare addon ids; an empty addon list clears the map.
        viewModel.addonChannels.update { map ->
            map.filterKeys { id -> addons.any { it.id == id } }
        }
    }
}
