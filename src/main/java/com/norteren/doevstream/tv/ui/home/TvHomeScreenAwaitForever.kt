package com.norteren.doevstream.tv.ui.home

import kotlinx.coroutines.awaitCancellation

// Suspends until the surrounding scope is cancelled
suspend fun TvHomeScreenAwaitForever() {
    // Never returns normally; ends only by throwing CancellationException when cancelled.
    awaitCancellation()
}
