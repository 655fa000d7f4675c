/*
 * Mutable focus state for a panel; toKeyboard is a no-op until assigned.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.ui.geometry.Rect

class PanelFocus {
    internal val rects = HashMap<Any, Rect>()

    var inside: Boolean = false

    var onKeyboard: Boolean = false

    var toKeyboard: () -> Unit = {}

}
