package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

/** The [PanelFocus] of the side panel being composed; null outside a panel. */
val LocalPanelFocus: ProvidableCompositionLocal<PanelFocus?> = compositionLocalOf { null }

/**
 * The panel's focus record and the modifier its items carry: D-pad Left on an item with nothing
 * beside it on its line leaves the panel through [onLeft].
 */
@Composable
fun rememberPanelLeft(onLeft: () -> Unit): Pair<PanelFocus, Modifier> {
    val focus = remember { PanelFocus() }
    val left by rememberUpdatedState(onLeft)
    val modifier = remember(focus) {
        Modifier.onKeyEvent { e ->
            if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionLeft) {
                left()
                true
            } else {
                false
            }
        }
    }
    return focus to modifier
}

/** The panel's body: records whether focus is inside it. */
fun Modifier.panelBody(panelFocus: PanelFocus): Modifier =
    onFocusChanged { panelFocus.inside = it.hasFocus }

/**
 * When one of [keys] changes and the focused item went away with it, focus goes back into the
 * panel at [target].
 */
@Composable
fun PanelFocusRescue(panelFocus: PanelFocus, keys: List<Any?>, target: () -> FocusRequester) {
    // Read while composing, before the change removes any node.
    val wasInside = panelFocus.inside
    val to by rememberUpdatedState(target)
    LaunchedEffect(keys) {
        if (!wasInside) return@LaunchedEffect
        withFrameNanos { }
        if (!panelFocus.inside) runCatching { to().requestFocus() }
    }
}

/**
 * Registers the item's place in the panel so Left/Right move only along its own line
 * ([PanelLeftOutHandler]); Left with nothing beside it goes on to the panel's left modifier.
 */
@Composable
private fun Modifier.panelItem(): Modifier {
    val focus = LocalPanelFocus.current ?: return this
    val key = remember { Any() }
    val focusManager = LocalFocusManager.current
    val handler = remember(focus, key, focusManager) { PanelLeftOutHandler(focus, key, focusManager) }
    DisposableEffect(focus, key) { onDispose { PanelRectDisposable(focus, key).dispose() } }
    return onGloballyPositioned { focus.rects[key] = it.boundsInRoot() }
        .onKeyEvent { e ->
            val me = focus.rects[key]
            val leftOut = e.key == Key.DirectionLeft && me != null && focus.rects.none { (k, r) ->
                k !== key && abs(r.center.y - me.center.y) < me.height / 2f && r.right <= me.left + 1f
            }
            if (leftOut) false else handler(e)
        }
}

/** A focusable chip of the panel; [selected] draws it filled, a disabled chip ignores clicks. */
@Composable
fun PanelChip(
    label: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(6.dp)
    Text(
        label,
        modifier = modifier
            .panelItem()
            .clip(shape)
            .background(
                when {
                    focused -> Color.White
                    selected -> Color.White.copy(alpha = 0.22f)
                    else -> Color.White.copy(alpha = 0.08f)
                },
            )
            .clickable(interaction, null, enabled = enabled, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = when {
            focused -> Color.Black
            enabled -> Color.White
            else -> Color.White.copy(alpha = 0.4f)
        },
        fontSize = 9.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
    )
}

/**
 * A text field of the panel, typed into from the on-screen keyboard (the host's key handler) or
 * a hardware keyboard: characters through [onChar], Backspace through [onBackspace], Enter through
 * [onDone]. [focused] marks it as the field the keyboard types into; [secret] hides the value.
 */
@Composable
fun PanelFieldBox(
    label: String,
    value: String,
    secret: Boolean,
    focused: Boolean,
    modifier: Modifier = Modifier,
    onFocus: () -> Unit,
    onChar: (String) -> Unit,
    onBackspace: () -> Unit,
    onDone: () -> Unit,
) {
    val panel = LocalPanelFocus.current
    val interaction = remember { MutableInteractionSource() }
    val hasFocus by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(6.dp)
    Column(
        modifier
            .panelItem()
            .fillMaxWidth()
            .onFocusChanged { if (it.isFocused) onFocus() }
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                when (e.key) {
                    Key.Backspace -> { onBackspace(); true }
                    Key.Enter, Key.NumPadEnter -> { onDone(); true }
                    Key.DirectionCenter -> { panel?.toKeyboard?.invoke(); true }
                    else -> {
                        val cp = e.utf16CodePoint
                        if (cp > 0 && !Character.isISOControl(cp)) {
                            onChar(String(Character.toChars(cp))); true
                        } else {
                            false
                        }
                    }
                }
            }
            .focusable(interactionSource = interaction)
            .clip(shape)
            .border(1.dp, if (hasFocus || focused) Color.White else Color.White.copy(alpha = 0.3f), shape)
            .background(Color.White.copy(alpha = 0.06f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        Text(label, color = Color.White.copy(alpha = 0.6f), fontSize = 7.sp)
        Text(
            if (secret) "\u2022".repeat(value.length) else value,
            color = Color.White,
            fontSize = 9.sp,
        )
    }
}
