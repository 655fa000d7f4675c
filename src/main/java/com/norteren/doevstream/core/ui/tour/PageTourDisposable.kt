package com.norteren.doevstream.core.ui.tour

import unnamed.aq1

// Releases the page when the page tour leaves composition.
class PageTourDisposable(private val page: String) : aq1 {
    /**
     * This runs every time, whether or not this page had claimed its turn.
     */
    override fun dispose() {
        TourStore.release(page)
    }
}
