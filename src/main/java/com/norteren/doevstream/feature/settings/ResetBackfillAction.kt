/*
 * No-argument callback object that calls SettingsViewModel.resetBackfillState when invoked.
 */
package com.norteren.doevstream.feature.settings

internal class ResetBackfillAction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.resetBackfillState()
    }
}
