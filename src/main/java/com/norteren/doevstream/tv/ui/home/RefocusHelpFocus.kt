package com.norteren.doevstream.tv.ui.home

import kotlinx.coroutines.delay
import androidx.compose.ui.focus.FocusRequester

// Refocuses the Help item at idx after a short delay; failures
// (e.g. a FocusRequester not yet attached) are ignored.
internal suspend fun refocusHelp(helpFRs: List<FocusRequester>, idx: Int) {
    delay(100)
    // An out-of-range idx also throws into the catch, so nothing is focused.
    try { helpFRs[idx].requestFocus() } catch (e: Exception) { }
}
