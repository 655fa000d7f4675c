package com.norteren.doevstream.tv.ui.home

import kotlinx.coroutines.delay
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.runtime.MutableState

// Help → Settings: after a short delay, focus the last-used settings row,
// or row 0 when the saved index is out of range. Focus failures are ignored.
internal suspend fun restoreSettingsFocusFromHelp(
    settingsPanelFRs: List<FocusRequester>,
    lastSettingsIdx: MutableState<Int>
) {
    delay(150)
    try {
        // A negative or too-large saved index falls back to row 0. With an empty list, the [0]
        // lookup throws and the catch swallows it.
        settingsPanelFRs
            .getOrNull(lastSettingsIdx.value)
            ?.requestFocus()
            ?: settingsPanelFRs[0].requestFocus()
    } catch (e: Exception) { /* panel not yet attached */ }
}
