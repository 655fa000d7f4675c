package com.norteren.doevstream.core.ui.tour

import androidx.compose.runtime.DisposableEffectResult

// Releases the page when the page tour leaves composition.
class PageTourDisposable(private val page: String) : DisposableEffectResult {
    /**
     * This runs every time, whether or not this page had claimed its turn.
     */
    override fun dispose() {
        TourStore.release(page)
    }
}
