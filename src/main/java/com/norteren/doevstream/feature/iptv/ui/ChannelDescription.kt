/*
 * Semantics block that sets a channel's accessibility description to its name, a period and a
 * space, then favLabel.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.norteren.doevstream.feature.livetv.LiveChannel

internal class ChannelDescription(
    private val channel: LiveChannel,
    private val favLabel: String,
) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Name News with favLabel Favorite reads "News. Favorite".
        receiver.contentDescription = "${channel.name}. $favLabel"
    }
}
