package com.norteren.doevstream.feature.player

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.norteren.doevstream.core.ui.playback.PipController
import androidx.compose.runtime.DisposableEffectResult

/**
 * On dispose, detaches [listener] from [player], clears the player held by [pip] and resets
 * its action handler.
 */
class ListenerRemovalEffect(
    private val player: ExoPlayer,
    private val listener: Player.Listener,
    private val pip: PipController,
) : DisposableEffectResult {
    override fun dispose() {
        // The listener is removed first, so player events cannot reach it while pip is being
        // cleared.
        player.removeListener(listener)
        pip.update(null)
        // An empty handler replaces the old one, so later pip actions do nothing.
        pip.onAction = {}
    }
}
