package com.norteren.doevstream.feature.player

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.compose.runtime.DisposableEffectResult

/** Detaches [listener] from [player] when the effect is disposed. */
class ListenerDetachEffect(
    private val player: ExoPlayer,
    private val listener: Player.Listener,
) : DisposableEffectResult {
    override fun dispose() {
        // Only the listener is removed; the player itself is not released here.
        player.removeListener(listener)
    }
}
