/*
 * Callback object that forwards the frame-rate-matching toggle value to
 * SettingsViewModel.setFrameRateMatching unchanged.
 */
package com.norteren.doevstream.feature.settings

internal class FrameRateMatchingSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setFrameRateMatching(enabled)
    }
}
