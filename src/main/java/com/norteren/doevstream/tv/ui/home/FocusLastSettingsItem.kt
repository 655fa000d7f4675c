/*
 * Waits 150 ms, then focuses the settings item at the saved index, or else the first item.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

private suspend fun focusLastSettingsItem(
    settingsPanelFRs: List<FocusRequester>,
    lastSettingsIdx : State<Int>
) {
    kotlinx.coroutines.delay(150)
    try {
        val idx = lastSettingsIdx.value
        // For example, index -1 or 3 with three items picks item 0; an empty list throws there,
        // and the catch absorbs it.
        if (idx >= 0 && idx < settingsPanelFRs.size) settingsPanelFRs[idx].requestFocus()
        else settingsPanelFRs[0].requestFocus()
    } catch (e: Exception) { }
}
