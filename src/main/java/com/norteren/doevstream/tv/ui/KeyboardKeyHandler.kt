/*
 * Moves focus across an on-screen keyboard grid with the D-pad. The grid has rows 0 to 6: row 0
 * has keys 0 to 1, and each other row has columns 0 to 5. A move inside the grid first reports the
 * new position through onFocusChange, then focuses the matching requester in keyFRs and ignores
 * any failure. A move past the top, bottom or right edge calls the matching callback instead.
 * Handled D-pad keys return true, and any other key returns false.
 */
package com.norteren.doevstream.tv.ui

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.focus.FocusRequester

// ─── KEYBOARD D‑PAD KEY HANDLER ───────────────────────────────────────────────
private class KeyboardKeyHandler(
    private val kbCol: Int,
    private val onFocusChange: (Int, Int) -> Unit,
    private val kbRow: Int,
    private val keyFRs: List<List<FocusRequester>>,
    private val onRightFromEdge: () -> Unit,
    private val onUpFromTop: () -> Unit,
    private val onDownFromBottom: () -> Unit,
) : (KeyEvent) -> Boolean {
    override operator fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Key-up and repeat actions return false, so only key-down moves focus.
        if (native.action != android.view.KeyEvent.ACTION_DOWN) return false
        return when (native.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                if (kbRow > 0) {
                    var newRow = kbRow - 1
                    var col = kbCol
                    if (newRow == 0) {
                        // Columns 0 to 2 map to key 0 and columns 3 to 5 map to key 1. For
                        // example, column 4 gives 2, which is then capped to 1.
                        col = if (kbCol > 2) (kbCol - 2) else 0
                        if (col > 1) col = 1 // Row 0 has 2 keys
                    } else {
                        // Keeps the column within 0 to 5 for the six-key rows.
                        col = if (kbCol > 5) 5 else kbCol
                    }
                    onFocusChange(newRow, col)
                    try { keyFRs[newRow][col].requestFocus() } catch (_: Exception) {}
                } else {
                    onUpFromTop()
                }
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (kbRow < 6) {
                    var newRow = kbRow + 1
                    var col = kbCol
                    if (kbRow == 0) {
                        // This mirrors the up mapping: key 1 lands on column 3 and key 0 lands on
                        // column 0.
                        col = if (kbCol != 0) 3 else 0
                    } else {
                        // Rows below row 0 are all the same width, so the column carries over
                        // unchanged.
                        col = kbCol
                    }
                    onFocusChange(newRow, col)
                    try { keyFRs[newRow][col].requestFocus() } catch (_: Exception) {}
                } else {
                    onDownFromBottom()
                }
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left at column 0 is still consumed but does nothing, because there is no
                // left-edge callback.
                if (kbCol > 0) { onFocusChange(kbRow, kbCol-1); try { keyFRs[kbRow][kbCol-1].requestFocus() } catch (_: Exception) {} }
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Right from the last key of a row calls onRightFromEdge.
                val maxCol = if (kbRow == 0) 1 else 5
                if (kbCol < maxCol) { onFocusChange(kbRow, kbCol+1); try { keyFRs[kbRow][kbCol+1].requestFocus() } catch (_: Exception) {} }
                else { onRightFromEdge() }
                true
            }
            else -> false
        }
    }
}
