/*
 * Has the same body as FocusPlaybackAutoplayAfterDelay: a 150 ms suspend, then one focus request
 * on the autoplay requester.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester

// 🔥 ANDROID TV - Auto-focus Lecture Automatique button
                                suspend fun FocusPlaybackAutoplayAfterDelayRetry(
                                    playbackAutoplayFR: FocusRequester,
                                ) {
                                    kotlinx.coroutines.delay(150)
                                    try {
                                        // This is a single attempt with no loop. Any exception is
                                        // swallowed, so a failed request is not tried again here.
                                        playbackAutoplayFR.requestFocus()
                                    } catch (_: Exception) {
                                    }
                                }
