package com.norteren.doevstream.tv.ui.home

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** Focus premier item du sélecteur de langue après ~150 ms. */
suspend fun requestLangPickerFocusAfterDelay(langPickerFRs: List<FocusRequester>) {
    delay(150)
    // An empty list throws here and is caught, so nothing receives focus.
    try { langPickerFRs[0].requestFocus() } catch (_: Exception) {}
}
