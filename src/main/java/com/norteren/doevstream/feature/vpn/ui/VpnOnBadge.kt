/*
 * Draws a small bold label pill whose colours show whether the tunnel is on.
 */
package com.norteren.doevstream.feature.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.feature.vpn.R

/** Small "VPN" pill: green while the tunnel is on, dimmed while it is off. */
@Composable
fun VpnOnBadge(modifier: Modifier = Modifier, on: Boolean) {
    // The caller's modifier comes first, then clip before background so the fill takes the 6 dp
    // rounded shape, then inner padding. "On" draws a solid green fill with white text, and "off"
    // a translucent white fill with 60% white text.
    Text(
        stringResource(R.string.vpn_on_badge),
        modifier.clip(RoundedCornerShape(6.dp))
            .background(if (on) Color(0xFF2E7D32) else Color(0x33FFFFFF))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = if (on) Color.White else Color.White.copy(alpha = 0.6f),
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}
