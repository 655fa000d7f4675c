/*
 * Uses the same 350 ms delay and logo focus request as TvHomeScreenFocusLogoAfterDelay, and
 * discards any exception from requestFocus.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester

// 🔥 ANDROID TV - Auto-focus logo
                            suspend fun TvHomeScreenFocusLogoAfterDelayNested(
                                logoFocusRequester: FocusRequester,
                            ) {
                                kotlinx.coroutines.delay(350)
                                try {
                                    logoFocusRequester.requestFocus()
                                } catch (_: Exception) {
                                }
                            }
