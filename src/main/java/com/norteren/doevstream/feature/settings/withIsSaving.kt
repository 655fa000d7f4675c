package com.norteren.doevstream.feature.settings

/**
 * Returns a copy of current with only isSaving replaced by saving.
 */
internal fun withIsSaving(current: SettingsUiState, saving: Boolean): SettingsUiState =
    current.copy(isSaving = saving)
