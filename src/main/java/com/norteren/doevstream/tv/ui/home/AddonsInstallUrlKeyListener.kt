/*
 * Turns key presses on the install-URL field into edits of the view model's installUrl. Printable
 * characters are appended, delete trims the last character, and enter starts an install. The URL
 * is read from the shared state on every event, so each edit builds on the latest value.
 */
package com.norteren.doevstream.tv.ui.home

import android.view.KeyEvent
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import com.norteren.doevstream.feature.addons.AddonManagerUiState
import com.norteren.doevstream.feature.addons.AddonManagerViewModel
import com.norteren.doevstream.tv.ui.components.dpad

/**
 * TV Addons Overlay — URL field dpad + karakter helper.
 * DEL = backspace, ENTER = install.
 */
internal class AddonsInstallUrlKeyListener(
    private val viewModel: AddonManagerViewModel,
    private val state: State<AddonManagerUiState>,
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(event: ComposeKeyEvent): Boolean {
        // Only key-down counts; key-up returns false, so each press edits once.
        if (event.nativeKeyEvent.action != KeyEvent.ACTION_DOWN) return false
        val dpadCode = dpad(event.nativeKeyEvent.keyCode)
        val char = event.nativeKeyEvent.unicodeChar.toChar()
        return when {
            // Characters above space, such as 'a', are appended; space and control keys fall
            // through to the checks below.
            char > ' ' -> { viewModel.onInstallUrlChange(state.value.installUrl + char); true }
            dpadCode == KeyEvent.KEYCODE_DEL -> { viewModel.onInstallUrlChange(state.value.installUrl.dropLast(1)); true }
            // Enter is consumed even while an install is running, but with a blank URL it passes
            // through unhandled.
            dpadCode == KeyEvent.KEYCODE_ENTER && state.value.installUrl.isNotBlank() -> {
                if (!state.value.isInstalling) {
                    viewModel.installAddon()
                }
                true
            }
            else -> false
        }
    }
}
