/*
 * Supplies the TV flavor's updater hooks: a composable host, a localized label for the check
 * action, and a plain trigger that forwards to UpdateRequests.
 */
package com.norteren.doevstream.tv.update

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norteren.doevstream.feature.updater.R
import com.norteren.doevstream.feature.updater.UpdateHost
import com.norteren.doevstream.feature.updater.UpdateRequests

/** TV flavor hooks for the updater UI. */
object FlavorUpdates {
    @Composable
    fun Host() {
        UpdateHost("tv", 13, true)
    }

    @Composable
    fun checkLabel(): String = stringResource(R.string.update_check)

    /**
     * This is not composable, so click handlers and other code outside composition can call it
     * directly.
     */
    fun checkNow() {
        UpdateRequests.checkNow()
    }
}
