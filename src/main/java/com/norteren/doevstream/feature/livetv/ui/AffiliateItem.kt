/*
 * Draws one affiliate card as a fixed-width rounded panel in a lazy row, showing its name, the
 * section's paid label and an optional tagline. On touch devices, tapping the panel opens the
 * card's URL and an open-style pill is shown. On other devices, a QR code of the URL is drawn with
 * a scan hint instead. The panel's background tracks focus through a shared interaction source,
 * and a Left key press is handed to the caller's `onLeft` callback.
 */
package com.norteren.doevstream.feature.livetv.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.core.network.QrCodeGenerator
import com.norteren.doevstream.feature.livetv.AffiliateSection
import com.norteren.doevstream.feature.livetv.catalog.AffiliateCard

@Composable
private fun LazyItemScope.AffiliateItem(
    items: List<AffiliateCard>,
    index: Int,
    touch: Boolean,
    context: Context,
    onLeft: () -> Boolean,
    section: AffiliateSection,
) {
    // Indexes straight into the list, so `index` must be within `items.size` or this throws.
    val card = items[index]
    // The same source feeds both `clickable` and the focus collector, so the focused colour
    // reflects this panel's own focus.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()

    Column(
        modifier = Modifier
            .width(if (touch) 220.dp else 260.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(if (focused) Color(0xFF2E2E38) else Color(0xFF1C1C24))
            .clickable(interactionSource = interactionSource, indication = null) {
                // When not in touch mode, clicks do nothing. `FLAG_ACTIVITY_NEW_TASK` lets
                // `startActivity` work from a non-Activity context, and any failure, such as no
                // app to handle the URL, is swallowed.
                if (touch) try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(card.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (_: Throwable) {}
            }
            .onKeyEvent { it.type == KeyEventType.KeyDown && it.key == Key.DirectionLeft && onLeft() }
            .padding(16.dp),
    ) {
        Text(card.name, color = LiveColors.Text, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Text(section.paidLabel, color = LiveColors.TextDim, fontSize = 13.sp)
        // A blank or whitespace-only tagline omits the line entirely, rather than leaving an empty
        // two-line slot.
        if (card.tagline.isNotBlank()) {
            Text(card.tagline, color = LiveColors.TextDim, fontSize = 14.sp, maxLines = 2)
        }
        Spacer(Modifier.height(12.dp))
        if (touch) {
            Text(
                section.openLabel,
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White)
                    .padding(horizontal = 18.dp, vertical = 8.dp),
                color = Color.Black,
                fontWeight = FontWeight.SemiBold,
            )
        } else {
            // Keyed on the URL, so the bitmap is rebuilt only when the URL changes. Generation
            // errors yield null, which hides the image.
            val qr = remember(card.url) { try { QrCodeGenerator.generate(card.url, 320).asImageBitmap() } catch (_: Throwable) { null } }
            qr?.let {
                Image(
                    it,
                    contentDescription = null,
                    modifier = Modifier
                        .size(160.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White)
                        .padding(6.dp),
                )
            }
            Spacer(Modifier.height(6.dp))
            // Still shown when QR generation failed, since only the image depends on `qr`.
            Text(section.scanLabel, color = LiveColors.TextDim, fontSize = 13.sp)
        }
    }
}
