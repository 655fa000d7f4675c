/*
 * Callback object that passes a picked language string to SettingsViewModel.setAppLanguage.
 */
package com.norteren.doevstream.feature.settings

internal class AppLanguageSetter(
    private val viewModel: SettingsViewModel,
) : (String) -> Unit {
    override fun invoke(language: String) {
        viewModel.setAppLanguage(language)
    }
}
