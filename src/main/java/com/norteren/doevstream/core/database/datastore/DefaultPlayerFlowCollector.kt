/*
 * Maps each preference snapshot to the default player name and forwards it to the wrapped
 * collector.
 */
package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DefaultPlayerFlowCollector(
    private val collector: FlowCollector<String>,
    private val preferences: AppPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields "exoplayer", so downstream gets a non-null name even before
        // anything is saved.
        val player = value[preferences.DEFAULT_PLAYER] ?: "exoplayer"
        collector.emit(player)
    }
}
