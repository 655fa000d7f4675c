/*
 * Suspending block that waits and then clears the backfill state through
 * SettingsViewModel.resetBackfillState.
 */
package com.norteren.doevstream.feature.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ResetBackfillAfterDelay(
    private val viewModel: SettingsViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The delay is 4,000 ms; if the coroutine is cancelled during the wait, the reset never
        // runs.
        delay(4_000)
        viewModel.resetBackfillState()
    }
}
