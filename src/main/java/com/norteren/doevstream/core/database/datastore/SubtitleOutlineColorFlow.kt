/*
 * Exposes the subtitle outline color as a flow of packed ints, built from an upstream flow of
 * preference snapshots.
 */
package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SubtitleOutlineColorFlow(
    private val upstream: Flow<Preferences>,
    private val preferences: AppPreferences,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // A new collector wrapper is made for each collection, so separate collectors share no
        // state.
        upstream.collect(SubtitleOutlineColorFlowCollector(collector, preferences))
    }
}
