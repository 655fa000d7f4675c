/*
 * Callback object that forwards the chosen player string to SettingsViewModel.setDefaultPlayer.
 */
package com.norteren.doevstream.feature.settings

internal class DefaultPlayerSetter(
    private val viewModel: SettingsViewModel,
) : (String) -> Unit {
    override fun invoke(player: String) {
        viewModel.setDefaultPlayer(player)
    }
}
