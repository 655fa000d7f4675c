/*
 * Draws a small circular avatar badge for a watch profile, with a chevron below that points up
 * when the profile is selected. The avatar shows a photo, else an emoji, else the name's first
 * letter on a coloured circle. Focus is tracked locally to draw a white ring and is also reported
 * to the caller. D-pad Down presses are intercepted and passed to onDownPressed before normal
 * focus movement sees them. The caller supplies the FocusRequester so it can move focus onto the
 * badge.
 */
package com.norteren.doevstream.tv.ui.home

import android.graphics.Color
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import coil3.compose.AsyncImage
import com.norteren.doevstream.core.supabase.RemoteWatchProfile
import com.norteren.doevstream.core.ui.avatar.ProfileAvatars
import com.norteren.doevstream.tv.ui.components.tvClickable

/**
 * With enabled true, the badge can take focus only while selected; with enabled false, focus
 * depends on dimmed alone, and dimmed always blocks it.
 */
@Composable
fun TvProfileBadge(
    profile: RemoteWatchProfile?,
    selected: Boolean,
    dimmed: Boolean,
    onClick: () -> Unit,
    onFocusChangedListener: (Boolean) -> Unit,
    focusRequester: FocusRequester,
    onDownPressed: () -> Unit = {}, // Lambda called when D-pad Down is pressed on profile
    enabled: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Uppercases the first character of the name, so "anna" gives "A"; a null profile, null name
    // or empty name gives "?".
    val initial = profile?.name?.firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    val photoModel = ProfileAvatars.model(profile?.avatarUrl)
    // Blank emoji strings count as absent, so the initial shows instead of empty text.
    val emojiGlyph = profile?.avatarEmoji?.takeIf { it.isNotBlank() }

    // Track whether this specific badge has D-pad focus.
    var focused by remember { mutableStateOf(false) }
    // Keyed on the colour string, so parsing reruns only when the profile's colour changes, not on
    // every recomposition.
    val avatarColor = remember(profile?.avatarColor) {
        runCatching {
            // parseColor throws on a malformed string, and runCatching then falls back to the same
            // grey that the null default names.
            ComposeColor(Color.parseColor(profile?.avatarColor ?: "#444444"))
        }.getOrElse { ComposeColor(0xFF444444) }
    }
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Clipping to CircleShape before the background keeps the rectangular fill circular; the
        // focus ring is drawn only while this badge holds focus.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(avatarColor, shape = RectangleShape)
                .then(
                    if (focused) Modifier.border(2.dp, ComposeColor.White, CircleShape) else Modifier
                )
                .focusProperties { canFocus = !dimmed && (!enabled || selected) }
                .focusRequester(focusRequester)
                .onPreviewKeyEvent { event ->
                    // Consume D-pad Down presses and hand them to the caller.
                    if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN &&
                        event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    ) {
                        onDownPressed()
                        // Returning true consumes the press, so focus traversal never moves down
                        // on its own; only the key-down action is taken, and the matching key-up
                        // passes through.
                        true
                    } else {
                        false
                    }
                }
                .tvClickable(
                    onClick = onClick,
                    onFocusChanged = { isFocused ->
                        focused = isFocused
                        onFocusChangedListener(isFocused)
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // A photo takes precedence over an emoji, and an emoji over the initial, so a profile
            // with both a photo and an emoji shows only its photo.
            when {
                photoModel != null -> {
                    AsyncImage(
                        model = photoModel,
                        contentDescription = profile?.name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                emojiGlyph != null -> {
                    Text(text = emojiGlyph, fontSize = 18.sp)
                }
                else -> {
                    Text(
                        text = initial,
                        color = ComposeColor.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        Icon(
            imageVector = if (selected) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = ComposeColor.White.copy(alpha = 0.6f)
        )
    }
}
