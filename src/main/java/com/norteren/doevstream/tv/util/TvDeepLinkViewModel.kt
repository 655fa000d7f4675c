/*
 * Exposes the coordinator's pending addon URL to the UI and passes consumption back to the same
 * coordinator.
 */
package com.norteren.doevstream.tv.util

import androidx.lifecycle.ViewModel

class TvDeepLinkViewModel(
    private val coordinator: TvDeepLinkCoordinator,
) : ViewModel() {
    val pendingAddonUrl = coordinator.pendingAddonUrl

    fun consumeAddonUrl() = coordinator.consumeAddonUrl()
}
