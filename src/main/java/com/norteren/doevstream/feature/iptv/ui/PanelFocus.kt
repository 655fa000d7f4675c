package com.norteren.doevstream.feature.iptv.ui

import unnamed.PanelRect

class PanelFocus {
    /**
     * At most one rect per key; keys need stable equals and hashCode.
     */
    internal val rects = HashMap<Any, PanelRect>()

    var inside: Boolean = false

    var onKeyboard: Boolean = false

    /**
     * Until assigned, calling this does nothing.
     */
    var toKeyboard: () -> Unit = {}

}
