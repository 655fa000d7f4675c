package com.norteren.doevstream.feature.player

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import unnamed.aq1

/** Detaches [listener] from [player] when the effect is disposed. */
class ListenerDetachEffect(
    private val player: ExoPlayer,
    private val listener: Player.Listener,
) : aq1 {
    override fun dispose() {
        // Only the listener is removed; the player itself is not released here.
        player.removeListener(listener)
    }
}
