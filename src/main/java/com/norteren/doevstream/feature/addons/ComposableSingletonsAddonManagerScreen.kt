package com.norteren.doevstream.feature.addons

import androidx.compose.runtime.Composable
import com.norteren.doevstream.core.ui.theme.DoevColors
import unnamed.ek3
import unnamed.jg6
import unnamed.m13
import unnamed.sp0
import unnamed.x70
import unnamed.xi7

// Composable lambdas used by AddonManagerScreen. They capture nothing, so
// each is created once and reused.
internal val removeIcon: @Composable () -> Unit = {
    m13.a(
        x70.q(),
        ek3.S(com.norteren.doevstream.core.ui.R.string.common_remove),
        tint = sp0.c(0.7f, sp0.d)
    )
}

/**
 * Takes jg6 as receiver, so it can only be invoked inside a jg6 scope, unlike the plain () -> Unit
 * lambdas.
 */
internal val removeConfirmText: @Composable jg6.() -> Unit = {
    xi7.b(
        text = ek3.S(com.norteren.doevstream.core.ui.R.string.common_remove)
    )
}

internal val removeCancelText: @Composable jg6.() -> Unit = {
    xi7.b(
        text = ek3.S(com.norteren.doevstream.core.ui.R.string.common_cancel),
        color = DoevColors.TextSecondary
    )
}

internal val emptyContent: @Composable () -> Unit = {
}

/**
 * Unqualified R is this feature's resources; the shared remove and cancel labels come from
 * core.ui's R.
 */
internal val manifestUrlPlaceholder: @Composable () -> Unit = {
    xi7.b(
        text = ek3.S(R.string.addons_manifest_url_placeholder),
        color = DoevColors.TextSecondary
    )
}

internal val removeDialogTitle: @Composable () -> Unit = {
    xi7.b(
        text = ek3.S(R.string.addons_remove_title),
        color = DoevColors.TextPrimary
    )
}
