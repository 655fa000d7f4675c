/*
 * No-argument callback object that calls SettingsViewModel.disconnectTrakt when invoked.
 */
package com.norteren.doevstream.feature.settings

internal class DisconnectTraktAction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.disconnectTrakt()
    }
}
