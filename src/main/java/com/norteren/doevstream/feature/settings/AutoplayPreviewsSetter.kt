/*
 * Callback object that forwards the autoplay-previews toggle value to
 * SettingsViewModel.setAutoplayPreviews unchanged.
 */
package com.norteren.doevstream.feature.settings

internal class AutoplayPreviewsSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setAutoplayPreviews(enabled)
    }
}
