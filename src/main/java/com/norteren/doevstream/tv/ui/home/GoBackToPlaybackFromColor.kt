/*
 * Waits 150 ms, then requests focus on the passed playback requester, discarding any exception.
 */
package com.norteren.doevstream.tv.ui.home

private suspend fun goBackToPlaybackFromColor(playbackAutoplayFR: androidx.compose.ui.focus.FocusRequester) {
    kotlinx.coroutines.delay(150)
    try { playbackAutoplayFR.requestFocus() } catch (e: Exception) { }
}
