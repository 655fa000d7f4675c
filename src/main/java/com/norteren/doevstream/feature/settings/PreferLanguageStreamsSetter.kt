/*
 * Callback object that forwards the prefer-language-streams toggle value to
 * SettingsViewModel.setPreferLanguageStreams unchanged.
 */
package com.norteren.doevstream.feature.settings

internal class PreferLanguageStreamsSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setPreferLanguageStreams(enabled)
    }
}
