/*
 * Draws one channel tile of a lazy strip, picked from items by index. Focus is read from an
 * interaction source that the click handler shares, and is reported to the parent through
 * notifyStripFocus. The channel whose key matches current is highlighted, and a click opens the
 * tile's channel through ChannelOpenAction. Touch mode makes the tile smaller.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.norteren.doevstream.feature.livetv.LiveChannel

class ChannelStripItem(
    private val items: List<LiveChannel>,
    private val onStripFocus: (LiveChannel) -> Unit,
    private val touch: Boolean,
    private val current: LiveChannel,
    private val onStripOpen: (LiveChannel) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // index must be within items, or this read throws.
        val ch = items[index]
        // remember keeps the same source across recompositions, so the focus state and the
        // clickable below watch one interaction stream.
        val interaction = remember { MutableInteractionSource() }
        val focusState = interaction.collectIsFocusedAsState()
        val focus by focusState
        // La notifica del focus al padre parte da un LaunchedEffect,
        // non direttamente durante la composizione.
        LaunchedEffect(focus) {
            notifyStripFocus(onStripFocus, ch, focusState)
        }
        // Matched by key rather than by object equality, so a different instance with the same key
        // still counts as current.
        val active = ch.key == current.key
        // Touch tiles are 76 by 44 dp, remote tiles 104 by 58 dp.
        val stripW = if (touch) 76.dp else 104.dp
        val stripH = if (touch) 44.dp else 58.dp
        // A focused tile is plain white. An unfocused active tile gets a translucent tint and an
        // accent border, and other tiles get faint white.
        Box(
            modifier = Modifier
                .width(stripW).height(stripH)
                .clip(RoundedCornerShape(8.dp))
                .background(
                    if (focus) Color.White
                    else Color(if (active) 0x55E50914 else 0x33FFFFFF),
                )
                .then(
                    if (active && !focus)
                        Modifier.border(2.dp, LiveColors.Accent, RoundedCornerShape(8.dp))
                    else Modifier,
                )
                .clickable(interactionSource = interaction,
                    indication = null,
                    onClick = ChannelOpenAction(onStripOpen, ch)),
            contentAlignment = Alignment.Center,
        ) { ChannelBadge(ch, focused = focus, large = true, compact = true) }
    }
}
