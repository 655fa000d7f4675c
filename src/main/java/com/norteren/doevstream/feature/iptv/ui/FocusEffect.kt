/*
 * Wraps a focus request as a suspending effect block that swallows any exception the request
 * throws, for APIs expecting a CoroutineScope-receiving block.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

private class FocusEffect(
    private val focusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // Les échecs de requestFocus sont ignorés.
        runCatching { focusRequester.requestFocus() }
    }
}
