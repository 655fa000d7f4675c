package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.DisposableEffectResult

/**
 * Dispose result of the panel-rect effect: drops the rect stored under [key].
 */
class PanelRectDisposable(private val focus: PanelFocus, private val key: Any) : DisposableEffectResult {
    override fun dispose() {
        // Without this, a disposed item's rect would still steer sideways focus moves.
        focus.rects.remove(key)
    }
}
