/*
 * Callback object that forwards the autoplay-next toggle value to
 * SettingsViewModel.setAutoplayNext.
 */
package com.norteren.doevstream.feature.settings

internal class AutoplayNextSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setAutoplayNext(enabled)
    }
}
