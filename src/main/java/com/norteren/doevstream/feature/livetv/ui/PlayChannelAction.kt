/*
 * Wraps one channel and the screen's state holders as a zero-argument callback that forwards them
 * to play, with the channel passed last.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.norteren.doevstream.feature.livetv.LiveChannel
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel

class PlayChannelAction(
    private val ch: LiveChannel,
    private val vm: LiveGuideViewModel,
    private val onOpenPremium: () -> Unit,
    private val channels: State<List<LiveChannel>>,
    private val zapList: MutableState<List<LiveChannel>>,
    private val inlineYouTube: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The State holders are passed rather than their values, so play sees the lists and inline
        // video as they are when the action runs.
        play(vm, onOpenPremium, channels, zapList, inlineYouTube, ch)
    }
}
