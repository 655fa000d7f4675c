/*
 * Callback object that forwards the chosen decoder mode string to
 * SettingsViewModel.setVideoDecoderMode.
 */
package com.norteren.doevstream.feature.settings

internal class VideoDecoderModeSetter(
    private val viewModel: SettingsViewModel,
) : (String) -> Unit {
    override fun invoke(mode: String) {
        viewModel.setVideoDecoderMode(mode)
    }
}
