/*
 * Shows the first-run list of app languages and reports the chosen code upward through onChoose.
 * WelcomeScreen finds the start row from initialCode and opens the lazy list a little above it. It
 * attaches one FocusRequester to that row and, on TV only, asks for focus once after the first
 * composition. Each WelcomeLanguageRow tracks its own focus through an interaction source and
 * turns red while focused. The heading above the list names initialCode in its own locale and
 * stays fixed while the user moves through the rows.
 */
package com.norteren.doevstream.core.ui.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.core.ui.theme.DoevRed
import com.norteren.doevstream.core.ui.theme.TextPrimary
import com.norteren.doevstream.core.ui.theme.TextSecondary
import com.norteren.doevstream.core.ui.util.LanguageNames
import java.util.Locale

/**
 * First-run language choice: every app language named in its own language, the list starting on
 * [initialCode]. Choosing one calls [onChoose] with its code. On TV ([isTv]) the rows are larger
 * and the initial language takes the D-pad focus.
 */
@Composable
fun WelcomeScreen(isTv: Boolean, initialCode: String, onChoose: (String) -> Unit) {
    val codes = WELCOME_LANGUAGES
    // indexOf gives -1 for a code that is not offered, and coerceAtLeast(0) turns that into the
    // first entry, so codes[start] below is always a valid index. For example, "xx" gives -1,
    // which becomes 0, which is "en".
    val start = codes.indexOf(initialCode).coerceAtLeast(0)
    // Opening two rows above the start row keeps some rows visible above it. For "ru" at index 9
    // the list opens on index 7; for index 0 or 1 the coercion keeps it at 0.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = (start - 2).coerceAtLeast(0))
    // Remembered so that the row's focusRequester modifier and the LaunchedEffect below use the
    // same requester across recompositions.
    val initialFocus = remember { FocusRequester() }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            Modifier.width(if (isTv) 420.dp else 320.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Filled.Language, contentDescription = null, tint = TextPrimary, modifier = Modifier.size(48.dp))
            Spacer(Modifier.height(12.dp))
            // The heading uses initialCode, not the focused row, so it does not change while the
            // user moves through the list.
            Text(
                LanguageNames.ofCode(initialCode, Locale.forLanguageTag(initialCode)),
                color = TextSecondary,
                fontSize = if (isTv) 18.sp else 16.sp,
            )
            Spacer(Modifier.height(20.dp))
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxWidth().height(if (isTv) 360.dp else 420.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each code is its own key; the codes in WELCOME_LANGUAGES are distinct, so every
                // row keeps its identity and its interaction state. Only the start row carries the
                // focus requester.
                items(codes, key = { it }) { code ->
                    WelcomeLanguageRow(
                        label = LanguageNames.ofCode(code, Locale.forLanguageTag(code)),
                        isTv = isTv,
                        modifier = if (code == codes[start]) Modifier.focusRequester(initialFocus) else Modifier,
                        onClick = { onChoose(code) },
                    )
                }
            }
        }
    }

    if (isTv) {
        // The Unit key runs this once while the screen stays in composition. requestFocus throws
        // if the requester is not attached to a laid-out node, and runCatching keeps the screen up
        // in that case, just without initial focus.
        LaunchedEffect(Unit) { runCatching { initialFocus.requestFocus() } }
    }
}

@Composable
private fun WelcomeLanguageRow(label: String, isTv: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The same source is passed to clickable, so D-pad focus on the row is reported here and
    // drives the colour and font weight.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // With indication = null there is no ripple, so the red background and semibold text are the
    // only cues for focus.
    Box(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (focused) DoevRed else Color.White.copy(alpha = 0.06f))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = if (isTv) 14.dp else 12.dp),
    ) {
        Text(
            label,
            color = TextPrimary,
            fontSize = if (isTv) 20.sp else 17.sp,
            fontWeight = if (focused) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
