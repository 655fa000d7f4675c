package com.norteren.doevstream.feature.player

import androidx.media3.exoplayer.ExoPlayer
import com.norteren.doevstream.core.ui.playback.BackgroundPlayback
import androidx.compose.runtime.DisposableEffectResult

/** Detaches [player] from BackgroundPlayback when the effect is disposed. */
class BackgroundDetachEffect(
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        // Runs on every dispose, with no check whether the player was attached.
        BackgroundPlayback.detach(player)
    }
}
