package com.norteren.doevstream.core.ui.util

import androidx.compose.runtime.mutableStateOf

/**
 * Process-wide flag: is the TV side panel (nav drawer) open?
 */
object SidePanelOpen {
    /** True while the TV side panel is open. */
    val state = mutableStateOf(false)
}
