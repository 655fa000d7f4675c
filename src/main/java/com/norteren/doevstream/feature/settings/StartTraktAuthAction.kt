/*
 * No-argument callback object that calls SettingsViewModel.startTraktAuth when invoked.
 */
package com.norteren.doevstream.feature.settings

internal class StartTraktAuthAction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.startTraktAuth()
    }
}
