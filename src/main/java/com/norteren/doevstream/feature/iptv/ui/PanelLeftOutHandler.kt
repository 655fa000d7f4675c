package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlin.math.abs

/**
 * Left/right key handler of a panel item: consumes the key-down and moves
 * focus sideways only when another registered rect on the same line lies on
 * the pressed side.
 */
class PanelLeftOutHandler(
    private val focus: PanelFocus,
    private val key: Any,
    private val focusManager: FocusManager,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        val leftKey = e.key == Key.DirectionLeft
        if (e.type != KeyEventType.KeyDown ||
            !(leftKey || e.key == Key.DirectionRight)
        ) {
            // Key-up events and other keys pass through unconsumed.
            return false
        }
        // An item with no stored rect consumes the key without moving focus.
        val me = focus.rects[key] ?: return true
        for ((k, r) in focus.rects) {
            if (k === key) continue
            // Same line means the centres are less than half this item's height apart; a height of
            // 40 allows a gap under 20.
            if (abs(r.center.y - me.center.y) < me.height / 2f) {
                // A rect on the same line that lies fully on the pressed side.
                val isLeft =
                    if (leftKey) r.right <= me.left + 1f
                    else r.left >= me.right - 1f
                // The 1px tolerance lets a rect that overlaps by up to one pixel still count as
                // lying on that side.
                if (isLeft) {
                    // moveFocus picks the target itself; the scan only decides whether to move.
                    focusManager.moveFocus(
                        if (leftKey) FocusDirection.Left
                        else FocusDirection.Right
                    )
                    // One rect on that side is enough.
                    break
                }
            }
        }
        // Left and right are consumed even when nothing moved, so focus only moves sideways when
        // the scan finds a rect.
        return true
    }
}
