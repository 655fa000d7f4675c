/*
 * Zero-argument action that, when invoked, stores this channel's key into the shared focusedKey
 * state.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.MutableState
import com.norteren.doevstream.feature.livetv.LiveChannel

private class FocusChannelAction(
    private val channel: LiveChannel,
    private val focusedKey: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        focusedKey.value = channel.key
    }
}
