/*
 * Holds a key-event filter that consumes the event only when it is a Left key-down and `onLeft()`
 * returns true.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class AffiliateLeftKeyHandler(
    private val onLeft: () -> Boolean,
) : Function1<KeyEvent, Boolean> {
    /**
     * Short-circuiting means `onLeft` runs only for Left key-downs, never on key-up or for other
     * keys.
     */
    override fun invoke(event: KeyEvent): Boolean =
        event.type == KeyEventType.KeyDown &&
            event.key == Key.DirectionLeft &&
            onLeft()
}
