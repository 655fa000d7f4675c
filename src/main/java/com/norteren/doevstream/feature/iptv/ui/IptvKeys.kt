package com.norteren.doevstream.feature.iptv.ui

/** Special key labels of the in-app keypad. */
internal object IptvKeys {
    /**
     * BACKSPACE is the control character U+0008, not a glyph; the other two are printable symbols.
     */
    const val BACKSPACE = "\b"
    const val CLEAR = "\u2326"
    const val DONE = "\u21b5"
}
