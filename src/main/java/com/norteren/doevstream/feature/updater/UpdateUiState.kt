package com.norteren.doevstream.feature.updater

/**
 * What the update sheet shows. Lives only in memory.
 */
sealed interface UpdateUiState {
    /** Nothing to show. */
    data object Hidden : UpdateUiState

    data object Checking : UpdateUiState

    /**
     * required is carried through every later state that holds a release, so the sheet never loses
     * it mid-flow.
     */
    data class Offer(val release: AppRelease, val required: Boolean) : UpdateUiState

    data class NeedsPermission(val release: AppRelease, val required: Boolean) : UpdateUiState

    data class Downloading(
        val release: AppRelease,
        val required: Boolean,
        val done: Long,
        val total: Long,
    ) : UpdateUiState

    data object OpeningInstaller : UpdateUiState

    data class Failed(
        val release: AppRelease,
        val required: Boolean,
        val reason: Reason,
    ) : UpdateUiState

    /** The update check itself failed. */
    data object CheckFailed : UpdateUiState

    /** No newer release is available. */
    data object UpToDate : UpdateUiState

    /**
     * Only Failed carries a Reason. CheckFailed has none.
     */
    enum class Reason { NO_NETWORK, NO_SPACE, BAD_FILE, INTERRUPTED, OTHER }
}
