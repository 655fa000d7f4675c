/*
 * Callback object that forwards the live-TV-tab toggle value to
 * SettingsViewModel.setShowLiveTvTab.
 */
package com.norteren.doevstream.feature.settings

internal class ShowLiveTvTabSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setShowLiveTvTab(enabled)
    }
}
