package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

/**
 * Key filter for the PIN gate: returns true for every key except Back.
 */
object KidsPinGateKeyFilter : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val k = event.key
        // True consumes every key; only Back passes through to outer handlers.
        return k != Key.Back
    }
}
