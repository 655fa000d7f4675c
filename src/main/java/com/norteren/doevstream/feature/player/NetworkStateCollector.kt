package com.norteren.doevstream.feature.player

import androidx.media3.exoplayer.ExoPlayer
import com.norteren.doevstream.core.network.NetworkGate
import kotlinx.coroutines.flow.FlowCollector

/**
 * Pauses playback when the gate closes. Reopening never resumes it; the user must press play.
 */
internal class NetworkStateCollector(private val player: ExoPlayer) : FlowCollector<NetworkGate.State> {
    override suspend fun emit(value: NetworkGate.State) {
        if (value is NetworkGate.State.Closed) {
            player.playWhenReady = false
        } else if (player.playerError != null) {
            // A stream that failed while the gate was closed is prepared again, still paused.
            player.prepare()
        }
    }
}
