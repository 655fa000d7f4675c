/*
 * Binds one channel to the open callback, giving a no-argument handler that opens that channel.
 */
package com.norteren.doevstream.feature.livetv.ui

import com.norteren.doevstream.feature.livetv.LiveChannel

internal class ChannelOpenAction(
    private val onStripOpen: (LiveChannel) -> Unit,
    private val channel: LiveChannel,
) : () -> Unit {
    override fun invoke() = onStripOpen(channel)
}
