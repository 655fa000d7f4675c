/*
 * Maps each preference snapshot to the subtitle background color and forwards it to the wrapped
 * collector.
 */
package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SubtitleBackgroundColorFlowCollector(
    private val collector: FlowCollector<Int>,
    private val preferences: AppPreferences,
) : FlowCollector<Preferences> {
    /**
     * Emits once per snapshot even when the color is unchanged, because nothing here filters out
     * repeated values.
     */
    override suspend fun emit(value: Preferences) {
        // Defaults to fully transparent.
        collector.emit(value[preferences.SUBTITLE_BACKGROUND_COLOR] ?: 0)
    }
}
