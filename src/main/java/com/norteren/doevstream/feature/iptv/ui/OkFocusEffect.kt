/*
 * A suspending effect block that asks okFocusRequester for focus and discards any exception the
 * request throws instead of failing the caller.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

private class OkFocusEffect(
    private val okFocusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        runCatching { okFocusRequester.requestFocus() }
    }
}
