/*
 * Holds one shared composable lambda that renders the VPN paste hint string as text.
 */
package com.norteren.doevstream.feature.vpn.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.norteren.doevstream.feature.vpn.R

object ComposableSingletons {
    val lambda: @Composable () -> Unit = { Text(stringResource(R.string.vpn_paste_hint)) }
}
