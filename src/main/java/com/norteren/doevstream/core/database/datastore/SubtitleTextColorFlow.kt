/*
 * Exposes the subtitle text color as a flow of packed ints, built from an upstream flow of
 * preference snapshots.
 */
package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubtitleTextColorFlow(
    private val upstream: Flow<Preferences>,
    private val preferences: AppPreferences,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Suspends for as long as the upstream flow keeps emitting, pushing each mapped color
        // downstream.
        upstream.collect(SubtitleTextColorFlowCollector(collector, preferences))
    }
}
