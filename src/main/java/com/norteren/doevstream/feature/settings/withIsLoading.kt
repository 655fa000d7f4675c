package com.norteren.doevstream.feature.settings

/**
 * Returns a copy of current with only isLoading replaced by loading.
 */
internal fun withIsLoading(current: SettingsUiState, loading: Boolean): SettingsUiState =
    current.copy(isLoading = loading)
