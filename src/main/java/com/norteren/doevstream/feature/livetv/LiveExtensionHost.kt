package com.norteren.doevstream.feature.livetv

import androidx.compose.runtime.Stable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Focus and navigation callbacks a [LiveExtension] gets from the Live TV screen.
 */
@Stable
data class LiveExtensionHost(
    val touch: Boolean,
    val entryFocusRequester: FocusRequester,
    val onExitUp: () -> Unit,
    val onOpenExternal: (String) -> Unit,
    /** Top padding for the extension's content. */
    val topPadding: Dp = 0.dp,
)
