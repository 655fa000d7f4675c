package com.norteren.doevstream.feature.settings

/**
 * Returns a copy of current with only activeProfileName replaced by name.
 */
internal fun withActiveProfileName(current: SettingsUiState, name: String?): SettingsUiState =
    current.copy(activeProfileName = name)
