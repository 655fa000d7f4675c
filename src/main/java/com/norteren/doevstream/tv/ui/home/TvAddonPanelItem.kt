/*
 * Draws one add-on entry as a focusable card, with an optional remove button beside it in the same
 * row. Each of the two has its own focus flag in local Compose state, set by its tvClickable focus
 * callback and read to pick colours. OK on the card sends the opposite of the stored enabled flag
 * through onToggle and changes nothing itself, so the switch only moves once the caller passes an
 * updated addon.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.norteren.doevstream.core.database.entity.AddonEntity
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.tv.ui.components.tvClickable
import com.norteren.doevstream.tv.ui.theme.TvColors

/**
 * One add-on card of the TV settings panel's Addons list: logo, name and description, a switch
 * that OK flips, and a remove button when [onRemove] is given (built-in add-ons get none).
 * DPAD_LEFT on the card calls [onRequestClose]; from the remove button it moves back to the card.
 */
@Composable
fun TvAddonPanelItem(
    addon: AddonEntity,
    onToggle: (Boolean) -> Unit,
    onRemove: (() -> Unit)?,
    onRequestClose: () -> Unit,
) {
    // isEnabled is an Int and only 1 counts as on: with 0, or any other value, the switch shows
    // off and OK sends true.
    val enabled = addon.isEnabled == 1
    // The key handler is rebuilt only when onRequestClose changes identity, so a caller passing a
    // fresh lambda on each recomposition also gets a fresh handler each time.
    val leftKey = remember(onRequestClose) { TvAddonPanelItemLeftKey(onRequestClose) }
    // These flags only choose colours and never move focus; each is written only by its own
    // tvClickable focus callback.
    var rowFocused by remember { mutableStateOf(false) }
    var removeFocused by remember { mutableStateOf(false) }
    // One shape is shared by the card and the remove button, so their clipping, fill and border
    // round the same way.
    val shape = RoundedCornerShape(10.dp)

    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The card takes all the width the remove button leaves over. Clipping before the
        // background makes the fill follow the rounded corners. The border is always 2 dp and is
        // only transparent when unfocused, so the content does not shift when focus arrives. OK
        // sends !enabled, e.g. isEnabled 1 sends false.
        Row(
            Modifier
                .weight(1f)
                .clip(shape)
                .background(if (rowFocused) TvColors.SurfaceCard else Color.Transparent)
                .border(2.dp, if (rowFocused) TvColors.CardBorderFocused else Color.Transparent, shape)
                .onKeyEvent(leftKey)
                .tvClickable(onClick = { onToggle(!enabled) }, onFocusChanged = { rowFocused = it }, contentDescription = addon.name)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // With a null or blank logo, no image slot is drawn and the text starts at the card's
            // left padding.
            if (!addon.logo.isNullOrBlank()) {
                AsyncImage(addon.logo, null, Modifier.size(36.dp).clip(RoundedCornerShape(6.dp)))
            }
            // The weight keeps the switch at the right edge, so a long name is cut with an
            // ellipsis instead of pushing the switch out.
            Column(Modifier.weight(1f)) {
                Text(addon.name, color = TvColors.TextPrimary, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A null or blank description adds no second line.
                addon.description?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = TvColors.TextTertiary, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            // The row takes the key presses; the switch only shows the state.
            Switch(checked = enabled, onCheckedChange = null)
        }
        // Without a remove button, the card fills the whole row.
        if (onRemove != null) {
            Text(
                stringResource(R.string.common_remove),
                color = if (removeFocused) TvColors.PlayText else TvColors.TextSecondary,
                fontSize = 14.sp,
                modifier = Modifier
                    .clip(shape)
                    .background(if (removeFocused) TvColors.PlayFill else TvColors.SurfaceCard)
                    .tvClickable(onClick = onRemove, onFocusChanged = { removeFocused = it })
                    .padding(horizontal = 14.dp, vertical = 10.dp),
            )
        }
    }
}
