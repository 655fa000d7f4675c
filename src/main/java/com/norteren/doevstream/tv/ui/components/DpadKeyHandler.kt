/*
 * Handles D-pad key-down events by moving focus one cell within a grid of FocusRequesters,
 * starting from the cell at row r, column c.
 */
package com.norteren.doevstream.tv.ui.components

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

private class DpadKeyHandler(
    private val r: Int,
    private val keys: List<List<String>>,
    private val c: Int,
    private val frs: List<List<FocusRequester>>
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Only key-down (action 0) moves focus; key-up events are left unconsumed.
        if (event.action != 0) {
            return false
        }

        // D-pad up, down, left, right as (row, column) steps
        val (dr, dc) = when (event.keyCode) {
            19 -> -1 to 0
            20 -> 1 to 0
            21 -> 0 to -1
            22 -> 0 to 1
            else -> return false
        }

        val nr = (r + dr).coerceIn(0, keys.lastIndex)
        // The column clamps to the target row's length, so moving down from column 4 into a 3-key
        // row lands on column 2.
        val nc = (c + dc).coerceIn(0, keys[nr].lastIndex)
        // At an edge the cell is unchanged, so the event is left for others to handle.
        if (nr == r && nc == c) {
            return false
        }
        try {
            frs[nr][nc].requestFocus()
        } catch (_: Exception) {
        }
        return true
    }
}
