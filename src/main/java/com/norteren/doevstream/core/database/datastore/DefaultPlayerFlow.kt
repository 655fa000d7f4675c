/*
 * Exposes the saved default player as a flow of strings, built from an upstream flow of preference
 * snapshots.
 */
package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DefaultPlayerFlow(
    private val upstream: Flow<Preferences>,
    private val preferences: AppPreferences,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collection wraps the caller's collector, so every upstream snapshot produces
        // exactly one emitted player name.
        upstream.collect(DefaultPlayerFlowCollector(collector, preferences))
    }
}
