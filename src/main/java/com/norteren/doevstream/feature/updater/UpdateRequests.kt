package com.norteren.doevstream.feature.updater

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Update requests fired from Settings and collected elsewhere in the app. `replay = 1` keeps a
 * request around until a collector starts.
 */
object UpdateRequests {
    /** "Check now" pressed in Settings. */
    internal val manualCheck = MutableSharedFlow<Unit>(replay = 1)

    /** Signals that the install flow has ended. */
    internal val installEnded = MutableSharedFlow<Boolean>(replay = 1)

    /**
     * tryEmit never suspends, so this can run from a click handler. Its Boolean result is ignored,
     * so a rejected emit is silently lost.
     */
    fun checkNow() { manualCheck.tryEmit(Unit) }
}
