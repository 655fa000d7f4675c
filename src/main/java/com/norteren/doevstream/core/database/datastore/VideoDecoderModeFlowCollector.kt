/*
 * Maps each preference snapshot to the video decoder mode and forwards it to the wrapped
 * collector.
 */
package com.norteren.doevstream.core.database.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class VideoDecoderModeFlowCollector(
    private val collector: FlowCollector<String>,
    private val preferences: AppPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key reads as "hardware"; stored strings are passed through without being
        // checked against any list of modes.
        val mode = value[preferences.VIDEO_DECODER_MODE] ?: "hardware"
        collector.emit(mode)
    }
}
