package com.norteren.doevstream.core.ui.playback

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player

// Holds the PiP [controller] and the [player] currently on screen.
class PipHost(val controller: PipController) {
    /**
     * Compose state, so composables reading player recompose when it changes.
     */
    var player: Player? by mutableStateOf<Player?>(null)
}
