/*
 * Callback object that forwards the tunneling toggle value to
 * SettingsViewModel.setTunnelingEnabled unchanged.
 */
package com.norteren.doevstream.feature.settings

internal class TunnelingEnabledSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setTunnelingEnabled(enabled)
    }
}
