/*
 * Requests focus on the logo after 350 ms, which is longer than the 150 ms the other focus helpers
 * in this package wait. Failures are ignored.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester

// 🔥 ANDROID TV - Auto-focus logo
    suspend fun TvHomeScreenFocusLogoAfterDelay(
    logoFocusRequester: FocusRequester,
                ) {
                                                kotlinx.coroutines.delay(350)
                                                try {
                                                    // An exception from a requester that is not attached
                                                    // is swallowed, leaving focus unchanged.
                                                    logoFocusRequester.requestFocus()
                                                } catch (_: Exception) {
                                                }
                                            }
