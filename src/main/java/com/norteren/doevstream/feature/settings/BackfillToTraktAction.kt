/*
 * No-argument callback object that starts SettingsViewModel.backfillToTrakt when invoked.
 */
package com.norteren.doevstream.feature.settings

internal class BackfillToTraktAction(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.backfillToTrakt()
    }
}
