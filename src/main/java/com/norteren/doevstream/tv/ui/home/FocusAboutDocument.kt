package com.norteren.doevstream.tv.ui.home

import com.norteren.doevstream.feature.settings.legal.LegalDocId
import kotlinx.coroutines.delay
import androidx.compose.ui.focus.FocusRequester

// After a short delay, focus the first About button for the Terms document
// and the second one otherwise. Failures are ignored and not retried.
internal suspend fun focusAboutDocument(
    doc: LegalDocId,
    aboutFirstFR: FocusRequester,
    aboutSecondFR: FocusRequester
) {
    delay(100)
    try {
        // Every LegalDocId other than Terms, not one specific document, goes to the second button.
        if (doc == LegalDocId.Terms) aboutFirstFR.requestFocus() else aboutSecondFR.requestFocus()
    } catch (e: Exception) { /* button not yet attached — no auto-retry */ }
}
