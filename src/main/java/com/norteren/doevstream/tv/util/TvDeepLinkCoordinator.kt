package com.norteren.doevstream.tv.util

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds a pending addon deep-link URL until the UI consumes it. */
class TvDeepLinkCoordinator {
    private val _pendingAddonUrl = MutableStateFlow<String?>(null)
    val pendingAddonUrl = _pendingAddonUrl.asStateFlow()

    fun setPendingAddonUrl(url: String) {
        // Overwrites any unconsumed URL, so only the latest link stays pending.
        _pendingAddonUrl.value = url
    }

    /**
     * Resetting to null means collectors no longer see a pending link.
     */
    fun consumeAddonUrl() {
        _pendingAddonUrl.value = null
    }
}
