package com.norteren.doevstream.core.ui.tour

import android.view.KeyEvent
import unnamed.fp3
import unnamed.uo3
import unnamed.wo3
import unnamed.xo3

// True for a key-down of either of the card's two handled keys.
object TourCardKeyFilter : (wo3) -> Boolean {
    override operator fun invoke(e: wo3): Boolean =
        e.a.isDismissKey()

    /**
     * Both checks must hold, so any key besides the two compared here returns false.
     */
    private fun KeyEvent.isDismissKey() =
        xo3.u(this) == 2 && (fp3.b(keyCode) == uo3.e || fp3.b(keyCode) == uo3.f)
}
