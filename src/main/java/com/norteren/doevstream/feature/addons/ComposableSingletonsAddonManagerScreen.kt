package com.norteren.doevstream.feature.addons

import androidx.compose.runtime.Composable
import com.norteren.doevstream.core.ui.theme.DoevColors
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

// Composable lambdas used by AddonManagerScreen. They capture nothing, so
// each is created once and reused.
internal val removeIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Delete,
        stringResource(com.norteren.doevstream.core.ui.R.string.common_remove),
        tint = Color.White.copy(alpha = 0.7f)
    )
}

/**
 * Takes RowScope as receiver, so it can only be invoked inside a RowScope scope, unlike the plain () -> Unit
 * lambdas.
 */
internal val removeConfirmText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(com.norteren.doevstream.core.ui.R.string.common_remove)
    )
}

internal val removeCancelText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(com.norteren.doevstream.core.ui.R.string.common_cancel),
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
    Text(
        text = stringResource(R.string.addons_manifest_url_placeholder),
        color = DoevColors.TextSecondary
    )
}

internal val removeDialogTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.addons_remove_title),
        color = DoevColors.TextPrimary
    )
}
