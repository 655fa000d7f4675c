/*
 * Shows a full-screen help FAQ dialog whose questions are loaded off the main thread for the
 * current locale language, then drawn in a phone or TV layout chosen by the caller. HelpFaqDialog
 * resolves all labels once into FaqStrings and passes the loaded list, labels and callbacks to
 * PhoneFaq or TvFaq. Both layouts keep one saved id of the open question, so opening a card closes
 * any other, and both draw each question with FaqCard. The TV layout also moves focus to the first
 * card once questions arrive and draws focus highlights, with TvTextButton as its focus-aware
 * button.
 */
package com.norteren.doevstream.feature.settings.help

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.norteren.doevstream.core.ui.R
import com.norteren.doevstream.core.ui.theme.DoevColors
import com.norteren.doevstream.feature.settings.legal.LegalLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

@Composable
fun HelpFaqDialog(
    layout: LegalLayout,
    onClose: () -> Unit,
    onEmail: (() -> Unit)? = null,
) {
    // Only the first locale's language code is used, and it is the key of produceState below, so a
    // language change starts a new load.
    val language = LocalConfiguration.current.locales[0].language
    val layoutDirection = LocalLayoutDirection.current
    val context = LocalContext.current
    // Starts as an empty list, so the layouts first render with no question cards and recompose
    // when the load completes. A new language key cancels a running load and starts another.
    val items = produceState(initialValue = emptyList<FaqItem>(), language) {
        value = withContext(Dispatchers.IO) { FaqRepository.load(context, language) }
    }
    // stringResource must be called during composition, so every label is resolved here and handed
    // down as one value.
    val s = FaqStrings(
        title = stringResource(R.string.help_faq),
        intro = stringResource(R.string.help_faq_intro),
        offline = stringResource(R.string.help_faq_offline),
        back = stringResource(R.string.common_back),
        expand = stringResource(R.string.faq_expand_hint),
        collapse = stringResource(R.string.faq_collapse_hint),
        feedback = stringResource(R.string.send_feedback),
    )
    // usePlatformDefaultWidth = false lets the content fill the screen width.
    // decorFitsSystemWindows = false lets it draw under the system bars, which is why both layouts
    // apply systemBarsPadding.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // The dialog content keeps the caller's layout direction.
        CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
            Box(modifier = Modifier.fillMaxSize().background(DoevColors.Background)) {
                when (layout) {
                    // Reading items.value here recomposes the chosen layout when the loaded list
                    // replaces the empty initial one.
                    LegalLayout.Phone -> PhoneFaq(items.value, s, onClose, onEmail)
                    LegalLayout.Tv -> TvFaq(items.value, s, onClose, onEmail)
                }
            }
        }
    }
}

@Composable
private fun PhoneFaq(items: List<FaqItem>, s: FaqStrings, onClose: () -> Unit, onEmail: (() -> Unit)?) {
    // Holds the id of the single expanded question, or null when all are collapsed, and survives
    // configuration changes through rememberSaveable.
    var open by rememberSaveable { mutableStateOf<String?>(null) }
    Column(modifier = Modifier.fillMaxSize().systemBarsPadding()) {
        Row(modifier = Modifier.padding(start = 4.dp, top = 4.dp, end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = s.back, tint = Color.White)
            }
            Text(s.title, modifier = Modifier.semantics { heading() }, color = Color.White, fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1)
        }
        // Rows are the intro, then one card per question, then a footer with the offline note and
        // optional feedback button.
        LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            item {
                Text(s.intro, color = DoevColors.TextSecondary, fontSize = 14.sp, lineHeight = 20.sp,
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp))
            }
            // Keys are item ids, so ids must be unique within the list; LazyColumn throws on a
            // repeated key.
            itemsIndexed(items = items, key = { _, it -> it.id }) { _, item ->
                val expanded = open == item.id
                // Toggling swaps the open id: with "a" open, tapping "b" opens "b" and closes "a",
                // and tapping "b" again sets null.
                FaqCard(item = item, expanded = expanded, hint = if (expanded) s.collapse else s.expand,
                    onToggle = { open = if (expanded) null else item.id },
                    titleSize = 16, answerSize = 15, highlightFocus = false)
            }
            item {
                Spacer(Modifier.height(16.dp))
                Text(s.offline, color = DoevColors.TextTertiary, fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 4.dp))
                // The feedback button appears only when the caller supplies onEmail.
                if (onEmail != null) {
                    Spacer(Modifier.height(12.dp))
                    OutlinedButton(onClick = onEmail, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                        Text(s.feedback, color = Color.White)
                    }
                }
                Spacer(Modifier.height(48.dp))
            }
        }
    }
}

@Composable
private fun TvFaq(items: List<FaqItem>, s: FaqStrings, onClose: () -> Unit, onEmail: (() -> Unit)?) {
    var open by rememberSaveable { mutableStateOf<String?>(null) }
    // Attached only to the card at index 0, so requestFocus below always targets the first
    // question.
    val firstFocus = remember { FocusRequester() }
    // Once questions are available, move focus to the first one.
    LaunchedEffect(items.isNotEmpty()) {
        // The effect key is items.isNotEmpty(), so it reruns only when the list switches between
        // empty and non-empty, not for each new list; an empty list leaves focus alone.
        if (items.isEmpty()) return@LaunchedEffect
        // Suspending for one turn gives composition a chance to place the first card and attach
        // the requester; requestFocus throws if no node is attached yet, and the catch discards
        // any such failure.
        yield()
        try { firstFocus.requestFocus() } catch (_: Throwable) {}
    }
    Box(modifier = Modifier.fillMaxSize().systemBarsPadding(), contentAlignment = Alignment.TopCenter) {
        // The list width is capped at 980dp and centred by the Box, so on wide screens the text
        // does not span the full width.
        LazyColumn(
            modifier = Modifier.widthIn(max = 980.dp).fillMaxSize().padding(horizontal = 48.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            item {
                Column(modifier = Modifier.padding(top = 32.dp, bottom = 12.dp)) {
                    Text(s.title, modifier = Modifier.semantics { heading() }, color = Color.White,
                        fontSize = 30.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Text(s.intro, color = DoevColors.TextSecondary, fontSize = 16.sp)
                }
            }
            // Only index 0 receives the focusRequester modifier; every other card gets a plain
            // Modifier.
            itemsIndexed(items = items, key = { _, it -> it.id }) { idx, item ->
                val expanded = open == item.id
                FaqCard(item = item, expanded = expanded, hint = if (expanded) s.collapse else s.expand,
                    onToggle = { open = if (expanded) null else item.id },
                    titleSize = 19, answerSize = 17, highlightFocus = true,
                    modifier = if (idx == 0) Modifier.focusRequester(firstFocus) else Modifier)
            }
            item {
                Column(modifier = Modifier.padding(top = 12.dp, bottom = 48.dp)) {
                    Text(s.offline, color = DoevColors.TextTertiary, fontSize = 14.sp)
                    if (onEmail != null) {
                        Spacer(Modifier.height(12.dp))
                        TvTextButton(s.feedback, onClick = onEmail)
                    }
                }
            }
        }
    }
}

@Composable
private fun FaqCard(
    item: FaqItem, expanded: Boolean, hint: String, onToggle: () -> Unit,
    titleSize: Int, answerSize: Int, highlightFocus: Boolean,
    modifier: Modifier = Modifier,
) {
    // Per-card focus flag, set by onFocusChanged; it changes the look only when highlightFocus is
    // true, as on TV.
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // The caller's modifier comes first, so a focusRequester attaches ahead of clickable and
    // targets its focus node. onFocusChanged also sits before clickable to observe that node.
    // Padding comes after clickable, so the whole padded card reacts to taps. When unhighlighted,
    // the border has zero width and a transparent colour.
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 4.dp)
            .background(
                if (highlightFocus && focused.value) Color.White.copy(alpha = 0.14f)
                else DoevColors.SurfaceElevated,
                shape
            )
            .border(
                if (highlightFocus && focused.value) 2.dp else 0.dp,
                if (focused.value && highlightFocus) Color.White else Color.Transparent,
                shape
            )
            .onFocusChanged { focused.value = it.isFocused }
            .semantics(mergeDescendants = true) { stateDescription = hint }
            .clickable(onClickLabel = hint, role = Role.Button, onClick = onToggle)
            .heightIn(min = 48.dp)
            .padding(horizontal = 16.dp, vertical = 14.dp),
    ) {
        // The question takes all width left after the 24dp arrow icon.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Line height scales with the font size: 16 gives 21.6sp and 19 gives 25.65sp.
            Text(item.question, modifier = Modifier.weight(1f), color = Color.White, fontSize = titleSize.sp,
                fontWeight = FontWeight.Medium, lineHeight = (titleSize * 1.35f).sp)
            // The arrow has no content description because the merged node already announces the
            // hint through stateDescription.
            Icon(if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = null, modifier = Modifier.size(24.dp), tint = DoevColors.TextSecondary)
        }
        // The answer is composed only while expanded, and it animates in and out.
        AnimatedVisibility(visible = expanded) {
            // Answer line height is 1.5 times its size: 15 gives 22.5sp and 17 gives 25.5sp.
            Text(item.answer, color = DoevColors.TextSecondary, fontSize = answerSize.sp,
                lineHeight = (answerSize * 1.5f).sp,
                modifier = Modifier.padding(top = 10.dp))
        }
    }
}

@Composable
fun TvTextButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Focus drives the whole look: background, border alpha and text colour all switch on this
    // flag.
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // When focused, the background becomes solid white and the text black, so the focused button
    // stands out on the dark screen.
    val bg = if (focused.value) Color.White else Color.White.copy(alpha = 0.1f)
    // onFocusChanged comes before clickable so it sees the clickable's focus. The clickable comes
    // before background and padding, so its area covers the whole padded button.
    Box(
        modifier = modifier
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(role = Role.Button, onClick = onClick)
            .background(bg, shape)
            .border(1.dp, Color.White.copy(alpha = if (focused.value) 1f else 0.3f), shape)
            .heightIn(min = 48.dp)
            .padding(horizontal = 24.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (focused.value) Color.Black else Color.White,
            fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}
