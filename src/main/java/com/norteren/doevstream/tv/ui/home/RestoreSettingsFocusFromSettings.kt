package com.norteren.doevstream.tv.ui.home

import kotlinx.coroutines.delay
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.runtime.MutableState

// Same focus restore as restoreSettingsFocusFromHelp, used when going
// back to Settings.
internal suspend fun restoreSettingsFocusFromSettings(
    settingsPanelFRs: List<FocusRequester>,
    lastSettingsIdx: MutableState<Int>
) {
    delay(150)
    try {
        // A bad saved index falls back to row 0. An empty list throws, and the catch swallows it.
        settingsPanelFRs
            .getOrNull(lastSettingsIdx.value)
            ?.requestFocus()
            ?: settingsPanelFRs[0].requestFocus()
    } catch (e: Exception) { /* panel not yet attached */ }
}
