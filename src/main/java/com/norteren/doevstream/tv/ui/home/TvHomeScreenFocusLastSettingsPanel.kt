/*
 * After a 150 ms pause, restores focus to the settings panel whose position is stored in
 * lastSettingsIdx, with the first panel as the fallback.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.runtime.IntState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun TvHomeScreenFocusLastSettingsPanel(
                                                    settingsPanelFRs: List<FocusRequester>,
                                                    lastSettingsIdx: IntState,
                                                ) {
                                                                delay(150)
                                                                try {
                                                                    // The index is read after the delay, so a change
                                                                    // made during the pause is used.
                                                                    val idx = lastSettingsIdx.intValue
                                                                    // An index outside the list, such as -1 or 3 with
                                                                    // three panels, falls back to panel 0. With an empty
                                                                    // list, the [0] access throws and the catch absorbs
                                                                    // it.
                                                                    val targetFR = if (idx in settingsPanelFRs.indices) settingsPanelFRs[idx] else settingsPanelFRs[0]
                                                                    targetFR.requestFocus()
                                                                } catch (_: Exception) {
                                                                }
                                                            }
