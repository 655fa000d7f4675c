/*
 * Callback object that forwards the adult-content toggle value to
 * SettingsViewModel.setShowAdultContent unchanged.
 */
package com.norteren.doevstream.feature.settings

internal class ShowAdultContentSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setShowAdultContent(enabled)
    }
}
