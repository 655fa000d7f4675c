package com.norteren.doevstream.feature.livetv.ui

/** Esegue l'uscita dal fullscreen: richiama la callback fornita. */
suspend fun runOnExit(onExit: () -> Unit) {
    // Runs on the caller's coroutine, and any exception from onExit propagates to it.
    onExit()
}
