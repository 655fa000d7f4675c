/*
 * Turns a composable into a TV remote target. tvClickable follows focus and the select keys, and
 * fires onClick on the key-up of a press that began while this element had focus. When a
 * long-press callback is given, a 700 ms coroutine timer decides whether that key-up fires the
 * long press instead. Losing focus clears the pending timer and the press flags, so a
 * half-finished press never carries over. TvButton feeds tvClickable's focus callback into its own
 * state to animate the background and draw a white border.
 */
package com.norteren.doevstream.tv.ui.components

import android.util.Log
import android.view.KeyEvent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * TV-optimized clickable Modifier.
 *
 * Handles the select keys (DPAD_CENTER, ENTER, NUMPAD_ENTER) explicitly:
 *   - ACTION_DOWN is consumed
 *   - ACTION_UP fires the click
 *
 * With [onLongPress] set, holding the key for 700 ms makes the following
 * ACTION_UP fire [onLongPress] instead of [onClick].
 */
fun Modifier.tvClickable(
    onClick: () -> Unit,
    onLongPress: (() -> Unit)? = null,
    onFocusChanged: (Boolean) -> Unit = {},
    clickLabel: String? = null,
    contentDescription: String? = null,
    accessibilityClick: Boolean = true
): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }
    // The scope is tied to the composition, so a pending long-press timer is cancelled when this
    // modifier leaves the composition.
    val scope          = rememberCoroutineScope()
    // Long-press state
    var longPressJob   by remember { mutableStateOf<Job?>(null) }
    // Set to true only by the timer after 700 ms. Key-up reads it to choose between the long press
    // and the click, then resets it.
    var longPressFired by remember { mutableStateOf(false) }
    // A click needs its first key-down here too: the key-up (and the repeats) of a press that opened
    // something elsewhere, or whose control went away, and so moved the focus here, is no click.
    var pressed by remember { mutableStateOf(false) }

    this
        .semantics(mergeDescendants = true) {
            // Without a description, the label comes from the descendants merged into this node.
            if (contentDescription != null) {
                this.contentDescription = contentDescription
            }
            // These accessibility actions call the callbacks directly, bypassing the pressed flag
            // and the timer. Returning true reports the action as handled.
            if (accessibilityClick) {
                onClick(label = clickLabel) { onClick(); true }
                if (onLongPress != null) {
                    onLongClick(label = null) { onLongPress(); true }
                }
            }
        }
        .onFocusChanged { focusState ->
            Log.d("TV_FOCUS", "tvClickable: isFocused=${focusState.isFocused} hasFocus=${focusState.hasFocus}")
            // Only isFocused is passed on, not hasFocus, so a focused child reports false here.
            onFocusChanged(focusState.isFocused)
            // Example: holding select for 400 ms and then moving focus cancels the timer, so no
            // long press or click fires later.
            if (!focusState.isFocused) {
                longPressJob?.cancel()
                longPressJob = null
                longPressFired = false
                pressed = false
            }
        }
        // ── KEY HANDLING ──────────────────────────────────────────────────────────
        // Only the select keys are handled; all other keys are left unconsumed.
        .onKeyEvent { event ->
            Log.d("TV_KEY", "onKeyEvent: nativeKeyCode=${event.nativeKeyEvent.keyCode} nativeAction=${event.nativeKeyEvent.action} repeat=${event.nativeKeyEvent.repeatCount}")
            // The native Android key code is compared against android.view.KeyEvent constants.
            val keyCode = event.nativeKeyEvent.keyCode
            val isSelect = keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER

            // Other keys, such as the D-pad arrows, stay unconsumed so focus navigation still
            // works.
            if (!isSelect) return@onKeyEvent false
            when (event.nativeKeyEvent.action) {
                // Only a first key-down (repeatCount 0) starts a press. Repeats of a press that
                // began elsewhere are consumed and ignored, while repeats of our own press fall
                // through.
                KeyEvent.ACTION_DOWN -> if (event.nativeKeyEvent.repeatCount == 0) pressed = true else if (!pressed) return@onKeyEvent true
                // A key-up with no matching down here is swallowed. Example: select pressed on
                // another control that moves focus here has its key-up dropped instead of
                // clicking.
                KeyEvent.ACTION_UP -> if (pressed) pressed = false else return@onKeyEvent true
            }

            if (onLongPress == null) {
                when (event.nativeKeyEvent.action) {
                    // Repeated downs from a held key also end here, so holding select never clicks
                    // until it is released.
                    KeyEvent.ACTION_DOWN -> true   // consume DOWN silently
                    KeyEvent.ACTION_UP   -> {
                        Log.d("TV_CLICK", "onClick fired! keyCode=$keyCode")
                        onClick()
                        true
                    }
                    else -> false
                }
            } else {
                // Long-press support: DOWN = start timer, UP = fire long press or click
                when (event.nativeKeyEvent.action) {
                    KeyEvent.ACTION_DOWN -> {
                        // Only the first down starts the timer. Repeats while the job runs, or
                        // after it has fired, leave the state alone.
                        if (longPressJob == null && !longPressFired) {
                            longPressFired = false
                            longPressJob = scope.launch {
                                delay(700L)
                                longPressFired = true
                                longPressJob = null
                            }
                        }
                        true  // consume DOWN
                    }
                    KeyEvent.ACTION_UP -> {
                        // Example: a release at 300 ms cancels the job while longPressFired is
                        // still false, so onClick fires. A release at 800 ms finds it true, so
                        // onLongPress fires.
                        longPressJob?.cancel()
                        longPressJob = null
                        if (longPressFired) {
                            longPressFired = false
                            onLongPress()
                        } else {
                            Log.d("TV_CLICK", "onClick fired! keyCode=$keyCode")
                            onClick()
                        }
                        true
                    }
                    else -> false
                }
            }
        }
        // ─────────────────────────────────────────────────────────────────────────
        .focusable(interactionSource = interactionSource)
        // Extra (empty) semantics node when a content description is set
        .then(if (contentDescription != null) Modifier.semantics { } else Modifier)
}

/**
 * TV-friendly Button composable.
 *
 * Shows optional content followed by a text label in a styled row that
 * changes appearance when focused.
 */
@Composable
fun TvButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.White,
    textColor: Color = Color.Black,
    shape: androidx.compose.ui.graphics.Shape = androidx.compose.foundation.shape.RoundedCornerShape(4.dp),
    content: @Composable (() -> Unit)? = null
) {
    // Updated only through tvClickable's onFocusChanged callback.
    var isFocused by remember { mutableStateOf(false) }
    // Despite its name, this holds a colour. When focused, the alpha is set to 0.85 regardless of
    // the original alpha, with the change animated over 150 ms.
    val bgAlpha by animateColorAsState(
        targetValue = if (isFocused) backgroundColor.copy(alpha = 0.85f) else backgroundColor,
        animationSpec = tween(150),
        label = "tv_btn_bg"
    )

    // Background and border come before tvClickable and padding after it, so the 20/10 dp padding
    // sits inside the border. The border is 0 dp wide when not focused.
    Row(
        modifier = modifier
            .background(bgAlpha, shape)
            .border(
                if (isFocused) 3.dp else 0.dp,
                if (isFocused) Color.White else Color.Transparent,
                shape
            )
            .tvClickable(
                onClick = onClick,
                onFocusChanged = { isFocused = it }
            )
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Optional content such as an icon is drawn before the label, in the same row.
        content?.invoke()
        androidx.compose.material3.Text(
            text  = text,
            color = textColor
        )
    }
}
