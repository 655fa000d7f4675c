package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Key handler for one tab of the mini tab row: up/down go to the callbacks,
// left/right move focus to the neighbouring tab's own requester. In an RTL
// layout the tabs are laid out right-to-left, so the direction maps opposite
// to index.
private class MiniTabKeyHandler(
    private val onUp: () -> Unit,
    private val onDown: () -> Unit,
    private val rtl: Boolean,
    private val index: Int,
    private val labels: List<String>,
    private val thisRow: androidx.compose.foundation.layout.RowScope,
    private val focusRequesters: List<androidx.compose.ui.focus.FocusRequester>,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    /**
     * Only KeyDown is consumed. Key-up and other event types return false and pass through.
     */
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        return when (event.type) {
            androidx.compose.ui.input.key.KeyEventType.KeyDown ->
                when (event.key) {
                    androidx.compose.ui.input.key.Key.DirectionUp -> {
                        onUp()
                        true
                    }

                    androidx.compose.ui.input.key.Key.DirectionDown -> {
                        onDown()
                        true
                    }

                    androidx.compose.ui.input.key.Key.DirectionLeft,
                    androidx.compose.ui.input.key.Key.DirectionRight,
                    -> {
                        // Visually-left = higher index in RTL.
                        val toNext =
                            (event.key == androidx.compose.ui.input.key.Key.DirectionRight) != rtl
                        // Example: at index 2, Right gives 3 in LTR and 1 in RTL.
                        val target = if (toNext) index + 1 else index - 1
                        // Target is bounded by labels, so focusRequesters must be at least as
                        // long. At either end nothing moves, but the key is still consumed, so
                        // focus stays in the row.
                        if (target in labels.indices) {
                            // requestFocus throws if the requester is not attached. When that
                            // happens, focus stays where it is.
                            try {
                                focusRequesters[target].requestFocus()
                            } catch (_: Throwable) {
                            }
                        }
                        true
                    }

                    else -> false
                }

            else -> false
        }
    }
}
