/*
 * Routes directional keys for an item at position `index`. Left moves focus to
 * `entryFocusRequester`, and Up on the first item calls `onExitUp`. Both cases consume the key,
 * and anything else is left unconsumed.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key

private class EnterKeyHandler(
    private val index: Int,
    private val onExitUp: () -> Unit,
    private val entryFocusRequester: FocusRequester,
) : Function1<Key, Boolean> {
    override fun invoke(event: Key): Boolean =
        invokeKey(event)

    fun invokeKey(key: Key): Boolean = when {
        key == Key.DirectionLeft -> {
            // The key is consumed even when the focus request fails.
            try { entryFocusRequester.requestFocus() } catch (_: Throwable) {}
            true
        }
        // Up is handled only at index 0, so for example an Up at index 2 returns false and is left
        // unhandled.
        key == Key.DirectionUp && index == 0 -> {
            onExitUp()
            true
        }
        else -> false
    }
}
