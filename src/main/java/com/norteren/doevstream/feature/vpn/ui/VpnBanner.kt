/*
 * Draws two VPN status widgets, each driven by a shared state flow. VpnBanner watches the
 * NetworkGate state, and only while the gate is closed with reason "dropped" it shows a warning
 * row. The row's reconnect and turn-off buttons call back into NetworkGate. VpnIndicator reads the
 * VpnController status flow and shows a badge only while connected. BannerBtn is the focus-aware
 * button the banner uses.
 */
package com.norteren.doevstream.feature.vpn.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.core.network.NetworkGate
import com.norteren.doevstream.feature.vpn.R
import com.norteren.doevstream.feature.vpn.VpnController
import com.norteren.doevstream.feature.vpn.VpnStatus

@Composable
fun VpnBanner(modifier: Modifier = Modifier, focusReconnect: Boolean = false) {
    // Collecting the gate state makes this recompose on every change, so the banner appears and
    // disappears with no caller action.
    val state by NetworkGate.state.collectAsState()
    // بنر فقط وقتی نمایش داده می‌شود که اتصال با دلیل "dropped" بسته شده باشد.
    if (state != NetworkGate.State.Closed("dropped")) return

    // در صورت درخواست، دکمهٔ ریکانکت با نمایش بنر فوکوس می‌گیرد.
    val reconnectFr = remember { FocusRequester() }
    // The early return comes before these calls, so the requester and effect exist only while the
    // banner is shown. Each time the banner reappears, a fresh effect runs once and asks for focus
    // again. runCatching absorbs any failure from requestFocus, such as a requester not yet
    // attached.
    if (focusReconnect) LaunchedEffect(Unit) { runCatching { reconnectFr.requestFocus() } }

    // The outer box spans the full width and centres the row. The row is capped at 720dp, so on
    // wider screens it stays centred.
    Box(
        modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally).padding(top = 12.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        Row(
            Modifier.widthIn(max = 720.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0xF0B00020))
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
            // Weight 1 gives the message all the width the icon and buttons leave, which pushes
            // the buttons to the row's end.
            Text(
                stringResource(R.string.vpn_banner),
                Modifier.weight(1f),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(Modifier.width(4.dp))
            // Only reconnect carries the focus requester, so it is the button focused when
            // focusReconnect is true. Both buttons only forward to NetworkGate.
            BannerBtn(stringResource(R.string.vpn_reconnect), Modifier.focusRequester(reconnectFr), onClick = { NetworkGate.onReconnect() })
            BannerBtn(stringResource(R.string.vpn_turn_off), onClick = { NetworkGate.onTurnOff() })
        }
    }
}

/** دکمهٔ بنر؛ در حالت فوکوس پس‌زمینهٔ سفید و حاشیه می‌گیرد. */
@Composable
private fun BannerBtn(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clickable and the focus collector share one interaction source, so focus reported through
    // clickable drives the colour swap below.
    val src = remember { MutableInteractionSource() }
    val focused by src.collectIsFocusedAsState()
    // With indication null there is no ripple. The only focus cue is the white fill, white border
    // and black text, in place of the unfocused fill and white text.
    Text(
        label,
        modifier.clip(RoundedCornerShape(18.dp))
            .background(if (focused) Color.White else Color(0x33FFFFFF))
            .then(if (focused) Modifier.border(2.dp, Color.White, RoundedCornerShape(18.dp)) else Modifier)
            .clickable(interactionSource = src, indication = null, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = if (focused) Color.Black else Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/** نشانگر VPN که فقط هنگام اتصال نمایش داده می‌شود. */
@Composable
fun VpnIndicator(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // remember keeps the flow taken on first composition, so the controller lookup is not repeated
    // on recomposition.
    val status by remember { VpnController.get(ctx).status }.collectAsState()
    if (status !is VpnStatus.Connected) return
    VpnOnBadge(modifier, true)
}
