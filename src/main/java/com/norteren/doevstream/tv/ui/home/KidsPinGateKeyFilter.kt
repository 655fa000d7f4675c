package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

/**
 * Key filter for the PIN gate: returns true for every key except Back and the arrows, which move
 * the focus within the gate.
 */
object KidsPinGateKeyFilter : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val k = event.key
        // True consumes every key; only Back and the arrows pass through to outer handlers.
        return k != Key.Back && k != Key.DirectionUp && k != Key.DirectionDown && k != Key.DirectionLeft && k != Key.DirectionRight
    }
}
