/*
 * Draws a legal document in a full-screen dimmed dialog, loaded through LegalViewModel for the
 * chosen document and the device's first locale language. The view model's state picks what is
 * drawn: a placeholder while loading, a dash on failure, or the date line and a scrolling list of
 * sections once loaded. The TV layout widens the card, pads it more and makes every section
 * focusable so a remote can move through the text; the close button is focusable in both layouts
 * and calls onDismiss, as the dialog's dismiss request does.
 */
package com.norteren.doevstream.feature.settings.legal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norteren.doevstream.feature.settings.R

/** Shows one legal document full screen, in the UI language when it is published in it. */
@Composable
fun LegalDocumentDialog(
    docId: LegalDocId,
    layout: LegalLayout,
    onDismiss: () -> Unit,
) {
    val vm: LegalViewModel = hiltViewModel()
    // The primary locale's language code, e.g. "de"; a locale change reloads the document.
    val language = LocalConfiguration.current.locales[0].language
    // Runs open once per docId and language pair, not on every recomposition.
    LaunchedEffect(docId, language) { vm.open(docId, language) }
    val state by vm.state.collectAsStateWithLifecycle()
    val isTv = layout == LegalLayout.Tv
    // usePlatformDefaultWidth false lets the backdrop fill the whole screen instead of the
    // platform's dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.9f)),
            contentAlignment = Alignment.Center,
        ) {
            // The card is capped at 760dp on TV and 560dp elsewhere; the outer 24dp padding keeps
            // a margin on narrow screens.
            Column(
                Modifier
                    .padding(24.dp)
                    .widthIn(max = if (isTv) 760.dp else 560.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFF1C1C1E))
                    .padding(if (isTv) 32.dp else 20.dp),
            ) {
                // Any document other than Terms gets the privacy title.
                val title = stringResource(if (docId == LegalDocId.Terms) R.string.legal_terms else R.string.legal_privacy)
                Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                when (val s = state) {
                    LegalUiState.Loading -> Text("…", color = Color.White.copy(alpha = 0.6f))
                    LegalUiState.Failed -> Text("—", color = Color.White.copy(alpha = 0.6f))
                    is LegalUiState.Loaded -> {
                        // A blank date shows no "last updated" line at all.
                        if (s.document.updated.isNotBlank()) {
                            Text(
                                stringResource(R.string.legal_last_updated, s.document.updated),
                                color = Color.White.copy(alpha = 0.6f),
                                fontSize = 13.sp,
                            )
                        }
                        // weight with fill false lets the list take the remaining height but
                        // shrink to short content, so the close button stays visible below a long
                        // document.
                        LazyColumn(Modifier.weight(1f, fill = false).fillMaxWidth()) {
                            // On TV each section is focusable, so D-pad moves go section by
                            // section and the list scrolls the focused one into view.
                            items(s.document.sections) { section ->
                                Column(Modifier.fillMaxWidth().then(if (isTv) Modifier.focusable() else Modifier).padding(vertical = 8.dp)) {
                                    // Sections without a heading show only their body.
                                    if (section.heading.isNotBlank()) {
                                        Text(section.heading, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                                    }
                                    Text(section.body, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp, lineHeight = 20.sp)
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                // Tracks only the close button's focus, driving its brighter 0.25 background while
                // focused.
                var focused by remember { mutableStateOf(false) }
                // onFocusChanged sits before focusable so it observes that focus target, and
                // clickable comes before the padding so the padded area is also tappable.
                Text(
                    stringResource(R.string.legal_close),
                    modifier = Modifier
                        .align(Alignment.End)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White.copy(alpha = if (focused) 0.25f else 0.12f))
                        .onFocusChanged { focused = it.isFocused }
                        .clickable(onClick = onDismiss)
                        .focusable()
                        .padding(horizontal = 24.dp, vertical = 10.dp),
                    color = Color.White,
                    fontSize = 15.sp,
                )
            }
        }
    }
}
