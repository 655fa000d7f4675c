package com.norteren.doevstream.tv.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * After a short delay, restores focus to the last focused settings item,
 * falling back to the first one when the stored index is out of range.
 */
suspend fun goBackToSettingsPanel(
    settingsPanelFRs: List<FocusRequester>,
    lastSettingsIdxDelegate: MutableState<Int>
) {
    delay(150)
    // Out-of-range index falls back to item 0; an empty list throws there, and the catch swallows
    // it.
    try { settingsPanelFRs.getOrElse(lastSettingsIdxDelegate.value) { settingsPanelFRs[0] }.requestFocus() } catch (_: Exception) {}
}
