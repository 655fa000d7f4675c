package com.norteren.doevstream.tv.ui.components

import android.graphics.Typeface
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.norteren.doevstream.core.ui.R

private val eyeShape = RoundedCornerShape(8.dp)

/**
 * TV password show/hide toggle. It can be reached with [focusRequester] and
 * sends focus back to the password field when the arrow key toward the field
 * is pressed.
 */
@Composable
fun TvPasswordEyeButton(
    shown: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    /** The password EditText this toggle hides/shows; the arrow back returns focus to it. */
    fields: Array<EditText?>,
    modifier: Modifier = Modifier,
) {
    var isFocused by remember { mutableStateOf(false) }
    // In an RTL layout the field sits to the eye's right, so "back to the field"
    // is DirectionRight (mirrors passwordEyeKeys' direction).
    val backToField = if (LocalLayoutDirection.current == LayoutDirection.Rtl) {
        Key.DirectionRight
    } else {
        Key.DirectionLeft
    }
    val description = stringResource(
        if (shown) R.string.pw_hide else R.string.pw_show,
    )
    val fillColor = if (isFocused) Color.White.copy(alpha = 0.22f) else Color.White.copy(alpha = 0.08f)
    val ringColor = if (isFocused) Color.White else Color.White.copy(alpha = 0.25f)
    // Ring width in dp: 2 when focused, 1 otherwise.
    val ringWidth = if (isFocused) 2f else 1f

    Box(
        modifier = modifier
            .size(52.dp)
            .background(fillColor, eyeShape)
            .border(ringWidth.dp, ringColor, eyeShape)
            .focusRequester(focusRequester)
            // The arrow key toward the field hands focus back to the password
            // field with the cursor at the end of its text.
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == backToField) {
                    // Only index 0 is read, so the array must have at least one slot. A null slot
                    // returns false and leaves the key to the default focus search. A non-null
                    // slot returns true, which consumes the key so Compose focus does not move as
                    // well.
                    fields[0]?.apply {
                        requestFocus()
                        setSelection(text.length)
                    } != null
                } else {
                    false
                }
            }
            .tvClickable(
                onClick = onClick,
                onFocusChanged = { isFocused = it },
                contentDescription = description,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = if (shown) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
            contentDescription = null, // described by `description` above
            tint = if (isFocused) Color.White else Color.White.copy(alpha = 0.75f),
        )
    }
}

/**
 * D-pad handler for the View password field: moving forward off the end of the
 * text hands focus to the eye.
 */
fun passwordEyeKeys(
    eye: FocusRequester,
): View.OnKeyListener = View.OnKeyListener { view, keyCode, event ->
    val rtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
    // Forward is away from the text start: right in LTR and left in RTL. This is the mirror of
    // backToField in TvPasswordEyeButton.
    val forwardKey = if (rtl) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_RIGHT
    if (event.action == KeyEvent.ACTION_DOWN && keyCode == forwardKey) {
        // The cast fails unless this listener is attached to an EditText.
        val field = view as EditText
        // The key is handed to the eye only when the cursor is at or past the end of the text.
        // Otherwise false lets the arrow move the cursor as usual. If requestFocus throws, the key
        // is also left unconsumed.
        field.selectionEnd >= field.length() &&
            runCatching { eye.requestFocus() }.isSuccess
    } else {
        false
    }
}

fun EditText.setPasswordShown(shown: Boolean) {
    // The cursor is read before the transformation is swapped so it can be put back afterwards.
    val cursor = selectionEnd
    transformationMethod = if (shown) {
        HideReturnsTransformationMethod.getInstance()
    } else {
        PasswordTransformationMethod.getInstance()
    }
    // Both states are set to the default typeface so the field keeps one font when toggled.
    typeface = Typeface.DEFAULT
    // Keep the cursor where it was, clamped to the text length.
    setSelection(cursor.coerceIn(0, length()))
}
