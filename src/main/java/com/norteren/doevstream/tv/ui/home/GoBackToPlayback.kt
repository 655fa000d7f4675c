/*
 * After 150 ms, requests focus on the given playback requester, ignoring any exception.
 */
package com.norteren.doevstream.tv.ui.home

private suspend fun goBackToPlayback(playbackAutoplayFR: androidx.compose.ui.focus.FocusRequester) {
    kotlinx.coroutines.delay(150)
    try { playbackAutoplayFR.requestFocus() } catch (e: Exception) { }
}
