/*
 * Draws a support footer: a faint divider, then a row with a QR image beside a bold title and a
 * dimmer scan hint. All text and the image come from app resources, and the compact flag decides
 * whether anything is emitted at all.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.tv.R

/** Rodapé opcional de suporte com QR code; só é desenhado quando [compact] é verdadeiro. */
@Composable
fun SupportSettingsFooter(compact: Boolean) {
    // When compact is false, the function returns before emitting any node, so the footer takes no
    // space in the parent layout.
    if (!compact) {
        return
    }
    Column(Modifier.fillMaxWidth().padding(start = 20.dp, end = 16.dp, bottom = 12.dp)) {
        HorizontalDivider(thickness = 0.5.dp, color = Color.White.copy(alpha = 0.12f))
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The QR is an 88 dp square clipped to 6 dp corners. Its description comes from
            // support_qr_desc so screen readers can announce it.
            Image(painterResource(R.drawable.support_qr), stringResource(R.string.support_qr_desc), Modifier.size(88.dp).clip(RoundedCornerShape(6.dp)))
            Spacer(Modifier.width(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(stringResource(R.string.support_title), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                // The hint is white at 70% alpha, 11 sp, with a 14 sp line height, so wrapped
                // lines sit tight under the 13 sp title.
                Text(stringResource(R.string.support_scan), color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp, lineHeight = 14.sp)
            }
        }
    }
}
