/*
 * Callback object that asks the view model to remove one addon, identified by the id of the entity
 * captured at construction.
 */
package com.norteren.doevstream.tv.ui.home

import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.feature.addons.AddonManagerViewModel

/** TV Compose Addon paneli — item için remove aksiyonu */
internal class AddonRemoveAction(
    private val viewModel: AddonManagerViewModel,
    private val addon: AddonEntity,
) : () -> Unit {
    override fun invoke() {
        viewModel.removeAddon(addon.id)
    }
}
