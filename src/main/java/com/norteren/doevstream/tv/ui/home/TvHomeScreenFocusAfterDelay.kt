/*
 * Suspends for 150 ms, then requests focus on the first interface requester. Any exception is
 * ignored, so the calling coroutine keeps running.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester

suspend fun TvHomeScreenFocusAfterDelay(
                    interfaceFirstFR: FocusRequester,
                ) {
                                kotlinx.coroutines.delay(150)
                    try {
                        interfaceFirstFR.requestFocus()
                        
                    } catch (_: Exception) {
                    }
                }
