/*
 * No-argument callback object that clears the backfill state through
 * SettingsViewModel.resetBackfillState.
 */
package com.norteren.doevstream.feature.settings

internal class ResetBackfillStateAction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.resetBackfillState()
    }
}
