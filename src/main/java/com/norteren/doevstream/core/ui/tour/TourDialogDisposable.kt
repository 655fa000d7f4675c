package com.norteren.doevstream.core.ui.tour

import androidx.compose.runtime.DisposableEffectResult

// Marks the tour window closed when the dialog leaves composition.
class TourDialogDisposable : DisposableEffectResult {
    /**
     * The open flag is always cleared, whatever made the dialog leave composition.
     */
    override fun dispose() {
        TourStore.setWindowOpen(false)
    }
}
