/*
 * Renders the sign-up agreement sentence as a centred, wrapping row of text pieces in which the
 * Terms and Privacy Policy names are underlined links. The translated template and the two link
 * labels come from string resources, and legalParts splits them into text and link parts in the
 * order the translation uses. Each link passes its document id through onLinkAction to the
 * caller's onOpenDoc. On TV the links are also made focusable, and a focused link gets a faint
 * rounded highlight behind it.
 */
package com.norteren.doevstream.feature.settings.legal

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norteren.doevstream.feature.settings.R

/**
 * "By creating an account you agree to our Terms and Privacy Policy": each document name opens
 * it through [onOpenDoc]. On TV the names are focusable.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SignupLegalNotice(
    layout: LegalLayout,
    onOpenDoc: (LegalDocId) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This is re-run on every recomposition. For example, "Agree to %1$s and %2$s." yields Text
    // "Agree to ", Link(terms), Text " and ", Link(privacy), Text ".", and a template that names
    // privacy first keeps that order.
    val parts = legalParts(
        stringResource(R.string.legal_signup_agree),
        stringResource(R.string.legal_signup_terms),
        stringResource(R.string.legal_signup_privacy),
    )
    val fontSize = if (layout == LegalLayout.Tv) 13.sp else 12.sp
    // Each part is its own row item, so lines break between parts, and every line is centred.
    FlowRow(modifier = modifier, horizontalArrangement = Arrangement.Center) {
        for (part in parts) {
            when (part) {
                is Part.Text -> Text(part.text, color = Color.White.copy(alpha = 0.6f), fontSize = fontSize)
                is Part.Link -> {
                    // The flag is remembered at this link's place in the loop, so each link keeps
                    // its own highlight state.
                    var focused by remember { mutableStateOf(false) }
                    // onFocusChanged sits before clickable and focusable in the chain, so it sees
                    // the focus those later modifiers take. clip comes before background so the
                    // highlight gets the 4 dp rounded corners.
                    Text(
                        part.text,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (focused) Color.White.copy(alpha = 0.2f) else Color.Transparent)
                            .onFocusChanged { focused = it.isFocused }
                            .clickable { onLinkAction(onOpenDoc, part) }
                            .then(if (layout == LegalLayout.Tv) Modifier.focusable() else Modifier)
                            .padding(horizontal = 2.dp),
                        color = Color.White,
                        fontSize = fontSize,
                        textDecoration = TextDecoration.Underline,
                    )
                }
            }
        }
    }
}

/** Opens the document a link names. */
internal fun onLinkAction(onOpenDoc: (LegalDocId) -> Unit, link: Part.Link) {
    // Only the document id is forwarded; the link's label text plays no part in which document
    // opens.
    onOpenDoc(link.doc)
}
