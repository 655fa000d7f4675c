package com.norteren.doevstream.tv.ui.home

import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.feature.addons.AddonManagerViewModel

/** TV Compose Addon paneli — item için Switch toggle delegesi */
internal class AddonToggleListener(
    private val viewModel: AddonManagerViewModel,
    private val addon: AddonEntity,
) : (Boolean) -> Unit {
    /**
     * The switch's new value is sent with this addon's id. The addon is fixed at construction.
     */
    override fun invoke(enabled: Boolean) {
        viewModel.toggleEnabled(addon.id, enabled)
    }
}
