/*
 * Maps each preference snapshot to the frame rate matching flag and forwards it to the wrapped
 * collector.
 */
package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FrameRateMatchingFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val preferences: AppPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key reads as false, so matching stays off until a value is stored.
        val matching = value[preferences.FRAME_RATE_MATCHING] ?: false
        collector.emit(matching)
    }
}
