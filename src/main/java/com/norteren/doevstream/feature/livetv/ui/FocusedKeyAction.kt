/*
 * Records a channel as focused by writing its `key` into shared Compose state that readers
 * observe.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.runtime.MutableState
import com.norteren.doevstream.feature.livetv.LiveChannel

private class FocusedKeyAction(
    private val ch: LiveChannel,
    private val focusedKey: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        focusedKey.value = ch.key
    }
}
