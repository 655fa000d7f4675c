/*
 * Callback object that forwards the background-play toggle value to
 * SettingsViewModel.setBackgroundPlay.
 */
package com.norteren.doevstream.feature.settings

internal class BackgroundPlaySetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setBackgroundPlay(enabled)
    }
}
