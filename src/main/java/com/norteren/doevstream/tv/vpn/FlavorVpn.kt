/*
 * Wraps the shared VPN composables for the TV flavor behind one fixed API. Each member forwards to
 * a feature-module composable and fills in TV-specific arguments.
 */
package com.norteren.doevstream.tv.vpn

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.norteren.doevstream.feature.vpn.R
import com.norteren.doevstream.feature.vpn.ui.VpnBanner
import com.norteren.doevstream.feature.vpn.ui.VpnIndicator
import com.norteren.doevstream.feature.vpn.ui.VpnTvPanelBody

/** TV flavor of the VPN banner, indicator and panel body. */
object FlavorVpn {
    @Composable
    fun Banner() {
        VpnBanner(focusReconnect = true)
    }

    @Composable
    fun Indicator(modifier: Modifier = Modifier) {
        VpnIndicator(modifier)
    }

    @Composable
    fun PanelBody(onDismiss: (Boolean) -> Unit, navigate: (Any) -> Unit, pushSettingsOnce: () -> Unit, navigateToInfo: (String) -> Unit) {
        // Moving left closes the panel by calling onDismiss(false). The FocusRequester is
        // remembered, so every recomposition passes the same instance as firstFocus.
        VpnTvPanelBody(
            setKeyHandler = {},
            setRefocus = {},
            onLeft = { onDismiss(false) },
            firstFocus = remember { FocusRequester() },
        )
    }

    @Composable
    fun settingsLabel(): String = stringResource(R.string.vpn_title)
}
