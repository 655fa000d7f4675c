/*
 * Calls onFocused only when the focused state currently holds true.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.runtime.State

internal fun runOnFocused(focused: State<Boolean>, onFocused: () -> Unit) {
    if (focused.value) onFocused()
}
