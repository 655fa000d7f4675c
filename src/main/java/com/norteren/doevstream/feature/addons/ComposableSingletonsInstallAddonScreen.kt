/*
 * Holds shared composable lambdas for the install-addon screen's cancel, back and retry controls.
 * Each one resolves its text with stringResource when it is composed, so the labels follow the
 * current locale. The ones with a RowScope receiver can only be invoked inside a RowScope.
 */
package com.norteren.doevstream.feature.addons

import androidx.compose.runtime.Composable
import com.norteren.doevstream.core.ui.theme.DoevColors
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

// Composable lambdas used by InstallAddonScreen. They capture nothing, so
// each is created once and reused.
internal val installCancelText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(com.norteren.doevstream.core.ui.R.string.common_cancel),
        color = DoevColors.TextSecondary
    )
}

/**
 * The auto-mirrored arrow flips in right-to-left layouts, and the back string serves as its
 * accessibility description.
 */
internal val installBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(com.norteren.doevstream.core.ui.R.string.common_back), tint = Color.White)
}

/**
 * Shows the same cancel label as installCancelText, but fixed at 15 sp.
 */
internal val installCancelLargeText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(com.norteren.doevstream.core.ui.R.string.common_cancel),
        color = DoevColors.TextSecondary,
        fontSize = 15.sp
    )
}

/**
 * Uses this module's R rather than the core UI strings, and sets no color, so it takes the
 * surrounding content color.
 */
internal val installRetryText: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.install_addon_retry)
    )
}
