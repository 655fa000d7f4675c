package com.norteren.doevstream.feature.settings

/**
 * Returns a copy of current with only selectedIndex replaced by index.
 */
internal fun withSelectedIndex(current: SettingsUiState, index: Int): SettingsUiState =
    current.copy(selectedIndex = index)
