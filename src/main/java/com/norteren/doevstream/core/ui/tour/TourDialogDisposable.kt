package com.norteren.doevstream.core.ui.tour

import unnamed.aq1

// Marks the tour window closed when the dialog leaves composition.
class TourDialogDisposable : aq1 {
    /**
     * The open flag is always cleared, whatever made the dialog leave composition.
     */
    override fun dispose() {
        TourStore.setWindowOpen(false)
    }
}
