/*
 * Waits 150 ms and then asks the autoplay button's requester for focus. It suspends, so it must
 * run inside a coroutine.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester

// 🔥 ANDROID TV - Auto-focus Lecture Automatique button
                    suspend fun FocusPlaybackAutoplayAfterDelay(
                        playbackAutoplayFR: FocusRequester,
                    ) {
                                kotlinx.coroutines.delay(150)
                        try {
                            // If the requester is not yet attached to a focusable node,
                            // requestFocus throws; the empty catch drops that and focus stays
                            // where it was.
                            playbackAutoplayFR.requestFocus()
                        } catch (_: Exception) {
                        }
                    }
