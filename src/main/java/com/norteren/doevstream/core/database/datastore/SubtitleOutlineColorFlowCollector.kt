/*
 * Maps each preference snapshot to the subtitle outline color and forwards it to the wrapped
 * collector.
 */
package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SubtitleOutlineColorFlowCollector(
    private val collector: FlowCollector<Int>,
    private val preferences: AppPreferences,
) : FlowCollector<Preferences> {
    /**
     * A stored value is emitted as is; only a missing key falls back to the default.
     */
    override suspend fun emit(value: Preferences) {
        // Defaults to opaque black.
        collector.emit(value[preferences.SUBTITLE_OUTLINE_COLOR] ?: -16777216)
    }
}
