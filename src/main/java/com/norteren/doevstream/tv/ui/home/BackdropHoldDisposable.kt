package com.norteren.doevstream.tv.ui.home

import androidx.compose.runtime.DisposableEffectResult
import com.norteren.doevstream.tv.ui.theme.TvBackdropMotion

/**
 * Disposable that releases the home panel backdrop hold on dispose.
 */
class BackdropHoldDisposable : DisposableEffectResult {
    override fun dispose() {
        // The key must match the one used to start the hold.
        TvBackdropMotion.hold("home_panel", false)
    }
}
