package com.norteren.doevstream.tv.ui.home

import kotlinx.coroutines.delay
import androidx.compose.ui.focus.FocusRequester

// Move focus to the logo after a delay; failures are ignored.
internal suspend fun requestLogoFocusOne(logoFocusRequester: FocusRequester) {
    // Cancelling the coroutine during the 350 ms delay skips the focus request.
    delay(350)
    try { logoFocusRequester.requestFocus() } catch (e: Exception) {}
}
