/*
 * Renders one addon row of a lazy list by index. It looks up the addon, builds remembered toggle
 * and remove callbacks bound to the view model and that addon, and passes them to
 * TvAddonPanelItem. Built-in addons get no remove callback.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.feature.addons.AddonManagerViewModel
import com.norteren.doevstream.feature.addons.isBuiltIn

/** Compose LazyListScope.items'a verilen item composable delegesi */
internal class AddonItemContent(
    private val items: List<AddonEntity>,
    private val viewModel: AddonManagerViewModel,
    private val onRequestClose: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        val addon = items[idx]
        // Keyed on viewModel and addon, so a changed addon entity gets a new listener rather than
        // one holding the old entity.
        val onToggle = remember(viewModel, addon) { AddonToggleListener(viewModel, addon) }
        // Yerleşik addon'lar kaldırılamaz
        val onRemove = if (addon.isBuiltIn) null else remember(viewModel, addon) { AddonRemoveAction(viewModel, addon) }
        TvAddonPanelItem(addon, onToggle, onRemove, onRequestClose)
    }
}
