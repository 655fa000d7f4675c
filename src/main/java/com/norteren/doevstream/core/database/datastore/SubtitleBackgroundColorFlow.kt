/*
 * Exposes the subtitle background color as a flow of packed ints, built from an upstream flow of
 * preference snapshots.
 */
package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubtitleBackgroundColorFlow(
    private val upstream: Flow<Preferences>,
    private val preferences: AppPreferences,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Every upstream snapshot is passed through the collector below, which does the key
        // lookup.
        upstream.collect(SubtitleBackgroundColorFlowCollector(collector, preferences))
    }
}
