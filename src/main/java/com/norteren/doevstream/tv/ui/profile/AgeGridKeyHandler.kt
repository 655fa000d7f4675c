/*
 * Moves focus from one age-grid cell to its neighbour on d-pad key-down. The handler is built with
 * its own row and column, computes the neighbour, clamps it with rowSize and resolves it through
 * frAt, where the row after the grid maps to the cancel button.
 */
package com.norteren.doevstream.tv.ui.profile

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.norteren.doevstream.tv.ui.components.dpad

/**
 * Gestisce il d-pad sulla griglia eta + cancel come unico state machine.
 */
internal class AgeGridKeyHandler(
    private val row: Int,
    private val totalRows: Int,
    private val col: Int,
    private val ageFRs: List<List<FocusRequester>>,
    private val cancelFR: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val kev = event.nativeKeyEvent
        if (kev.action != android.view.KeyEvent.ACTION_DOWN) return false
        val (nr, nc) = when (dpad(kev.keyCode)) {
            android.view.KeyEvent.KEYCODE_DPAD_UP -> (row - 1) to col
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> (row + 1) to col
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> row to (col - 1)
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> row to (col + 1)
            else -> return false
        }
        val clampedRow = nr.coerceIn(0, totalRows - 1)
        val clampedCol = nc.coerceIn(0, rowSize(clampedRow) - 1)
        // A clamped move that stays put, such as Up on row 0 or Left on column 0, returns false so
        // the event propagates.
        if (clampedRow == row && clampedCol == col) return false
        try {
            frAt(ageFRs, cancelFR, clampedRow, clampedCol).requestFocus()
        } catch (e: Exception) {
        }
        return true
    }
}
