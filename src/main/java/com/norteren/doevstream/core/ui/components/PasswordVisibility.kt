/*
 * Supplies a password field's show/hide control: a button that calls the caller's onToggle, and a
 * transformation picked from the same flag, so the caller holds the visibility state and passes it
 * to both.
 */
package com.norteren.doevstream.core.ui.components

import com.norteren.doevstream.core.ui.R
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Eye / eye-off toggle for a password field. */
@Composable
fun PasswordVisibilityButton(
    visible: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = Color.White.copy(alpha = 0.75f),
) {
    // The button keeps no state; the caller flips visible in onToggle and recomposes, and the 48
    // dp size follows the caller's modifier.
    IconButton(onClick = onToggle, modifier = modifier.size(48.dp)) {
        // The icon shows the current state (open eye while visible), while the description names
        // what a tap does: hide when visible, show when masked.
        Icon(
            imageVector = if (visible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
            contentDescription = stringResource(if (visible) R.string.pw_hide else R.string.pw_show),
            tint = tint,
        )
    }
}

/** The matching visual transformation: plain text when [visible], masked otherwise. */
fun passwordTransformation(visible: Boolean): VisualTransformation =
    if (visible) VisualTransformation.None else PasswordVisualTransformation()
