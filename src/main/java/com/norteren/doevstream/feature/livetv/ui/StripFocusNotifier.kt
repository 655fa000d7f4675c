package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.runtime.State

import com.norteren.doevstream.feature.livetv.LiveChannel

/**
 * Notifica al padre il canale di un item della strip, ma solo quando
 * l'item è focused.
 */
suspend fun notifyStripFocus(
    onStripFocus: (LiveChannel) -> Unit,
    channel: LiveChannel,
    focused: State<Boolean>,
) {
    // Reads the state when the effect runs, so a launch after focus is already lost notifies
    // nothing.
    if (focused.value) onStripFocus(channel)
}
