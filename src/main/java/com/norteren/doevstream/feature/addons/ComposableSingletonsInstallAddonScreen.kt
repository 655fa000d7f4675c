package com.norteren.doevstream.feature.addons

import androidx.compose.runtime.Composable
import com.norteren.doevstream.core.ui.theme.DoevColors
import unnamed.co8
import unnamed.ek3
import unnamed.fp3
import unnamed.jg6
import unnamed.m13
import unnamed.sp0
import unnamed.xi7

// Composable lambdas used by InstallAddonScreen. They capture nothing, so
// each is created once and reused.
internal val installCancelText: @Composable jg6.() -> Unit = {
    xi7.b(
        text = ek3.S(com.norteren.doevstream.core.ui.R.string.common_cancel),
        color = DoevColors.TextSecondary
    )
}

internal val installBackIcon: @Composable () -> Unit = {
    m13.a(co8.w(), ek3.S(com.norteren.doevstream.core.ui.R.string.common_back), tint = sp0.d)
}

/**
 * Same label as installCancelText with an explicit size of 15; a separate singleton because these
 * lambdas take no parameters.
 */
internal val installCancelLargeText: @Composable jg6.() -> Unit = {
    xi7.b(
        text = ek3.S(com.norteren.doevstream.core.ui.R.string.common_cancel),
        color = DoevColors.TextSecondary,
        fontSize = fp3.x(15)
    )
}

/**
 * Retry text comes from this feature's R, not the shared core.ui strings.
 */
internal val installRetryText: @Composable jg6.() -> Unit = {
    xi7.b(
        text = ek3.S(R.string.install_addon_retry)
    )
}
