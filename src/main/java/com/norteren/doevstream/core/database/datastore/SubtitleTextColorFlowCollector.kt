/*
 * Maps each preference snapshot to the subtitle text color and forwards it to the wrapped
 * collector.
 */
package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SubtitleTextColorFlowCollector(
    private val collector: FlowCollector<Int>,
    private val preferences: AppPreferences,
) : FlowCollector<Preferences> {
    /**
     * The lookup runs on every snapshot, so a change to any other preference also triggers an
     * emission.
     */
    override suspend fun emit(value: Preferences) {
        // Defaults to opaque white.
        collector.emit(value[preferences.SUBTITLE_TEXT_COLOR] ?: -1)
    }
}
