package com.norteren.doevstream.core.ui.util

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Copies these options but keeps the soft keyboard from opening merely because the field
 * gained focus; it is opened on OK instead (see [Modifier.keyboardOnOk]).
 */
fun KeyboardOptions.keyboardOnOk(): KeyboardOptions = KeyboardOptions(
    capitalization = capitalization,
    autoCorrectEnabled = autoCorrectEnabled,
    keyboardType = keyboardType,
    imeAction = imeAction,
    showKeyboardOnFocus = false,
)

/**
 * Shows the soft keyboard when the DPAD-center / Enter key is released on this field, when the
 * field is tapped, or when it gains focus while the keyboard is already visible.
 */
@OptIn(ExperimentalLayoutApi::class)
fun Modifier.keyboardOnOk(): Modifier = composed {
    val kc = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()
    // The focus callback reads the current keyboard visibility through this state, not the value
    // captured when the modifier was composed.
    val imeVisible by rememberUpdatedState(WindowInsets.isImeVisible)

    this
        // Keep the keyboard up when focus moves onto this field while it is already visible.
        .onFocusChanged {
            if (it.isFocused && imeVisible) kc?.show()
        }
        // Keyboard nav: fires on the OK key up. Return false so the event is not consumed.
        .onPreviewKeyEvent { event ->
            if (event.type == KeyEventType.KeyUp &&
                (event.key == Key.DirectionCenter || event.key == Key.Enter)
            ) {
                // Only the release triggers, so one press of a held key shows the keyboard once.
                kc?.show()
            }
            // The event is never consumed, so the field and its IME action still receive Enter and
            // center.
            false
        }
        // Touch: observe in the Initial pass without consuming, then show the keyboard shortly
        // after the tap completes.
        .pointerInput(Unit) {
            awaitEachGesture {
                // The Initial pass with requireUnconsumed = false sees the tap even if the field
                // or a child consumes it.
                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                // A cancelled gesture, such as a drag taken by a scroll, returns null and opens no
                // keyboard.
                val up = waitForUpOrCancellation(PointerEventPass.Initial)
                if (up != null) {
                    scope.launch {
                        // The short wait lets the field's own handling of the same tap run before
                        // the keyboard is requested.
                        delay(COMMIT_DELAY_MS)
                        kc?.show()
                    }
                }
            }
        }
}

/** Delay, in milliseconds, between a completed tap and showing the keyboard. */
private const val COMMIT_DELAY_MS = 60L
