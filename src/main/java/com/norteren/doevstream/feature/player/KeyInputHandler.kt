package com.norteren.doevstream.feature.player

import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

internal class KeyInputHandler(
    private val lastInputTimeMs: AtomicLong,
    private val lastInputWasTouch: AtomicBoolean,
    private val viewModel: PlayerViewModel,
    private val player: ExoPlayer,
    private val state: State<PlayerState>,
    private val onBack: () -> Unit,
) : (KeyEvent) -> Boolean {
    /**
     * Returning false lets the event reach other handlers; true consumes it.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // BACK does on key-up what the Back button does (an open panel closes first); taken here,
        // before the focus system spends it moving the focus out of a panel.
        if (event.keyCode == 4) {
            if (keyEvent.type == KeyEventType.KeyUp) onBack()
            return true
        }
        // Only key-down events update the input time; other key-up events always pass through.
        if (keyEvent.type == KeyEventType.KeyDown) {
            lastInputTimeMs.set(System.currentTimeMillis())
            lastInputWasTouch.set(false)
            val isDpadCenter = event.keyCode == 23 || event.keyCode == 66
            // While the up-next prompt is shown, every key passes through to it.
            if (state.value.upNext != null) {
                return false
            } else if (!state.value.showControls) {
                // With controls hidden, any key only reveals them and is consumed; all keys pass
                // once controls are visible.
                viewModel.showControls()
                // The center keys also toggle play and pause in the same press.
                if (isDpadCenter) {
                    if (player.isPlaying) {
                        player.playWhenReady = false
                    } else {
                        player.playWhenReady = true
                    }
                }
                return true
            }
        }
        return false
    }
}
