package com.norteren.doevstream.tv.ui.home

import androidx.compose.runtime.DisposableEffectResult
import com.norteren.doevstream.core.ui.util.SidePanelOpen

/**
 * Disposable that resets the side panel state to false (closed) on dispose.
 */
class SidePanelStateDisposable : DisposableEffectResult {
    override fun dispose() {
        // Leaving composition always reports the shared side panel as closed.
        SidePanelOpen.state.value = false
    }
}
