/*
 * Exposes the frame rate matching setting as a flow of booleans, built from an upstream flow of
 * preference snapshots.
 */
package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FrameRateMatchingFlow(
    private val upstream: Flow<Preferences>,
    private val preferences: AppPreferences,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Collection is delegated upstream, so this flow ends or fails whenever the upstream
        // preference flow does.
        upstream.collect(FrameRateMatchingFlowCollector(collector, preferences))
    }
}
