package com.norteren.doevstream.feature.settings

/**
 * Returns a copy of current with only isSyncing replaced by syncing.
 */
internal fun withIsSyncing(current: SettingsUiState, syncing: Boolean): SettingsUiState =
    current.copy(isSyncing = syncing)
