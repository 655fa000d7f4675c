package com.norteren.doevstream.core.ui.tour

import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

// True for a key-down of either of the card's two handled keys.
object TourCardKeyFilter : (ComposeKeyEvent) -> Boolean {
    override operator fun invoke(e: ComposeKeyEvent): Boolean =
        e.nativeKeyEvent.isDismissKey()

    /**
     * Both checks must hold, so any key besides the two compared here returns false.
     */
    private fun KeyEvent.isDismissKey() =
        ComposeKeyEvent(this).type == KeyEventType.KeyDown && (Key(keyCode) == Key.Back || Key(keyCode) == Key.Escape)
}
