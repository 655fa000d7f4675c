/*
 * Disposal step that clears the video surface's frame-rate setting and then releases the player.
 * It reads the PlayerView from the shared state at dispose time.
 */
package com.norteren.doevstream.feature.player

import android.os.Build
import android.view.Surface
import android.view.SurfaceView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

internal class PlayerViewSurfaceRelease(
    private val playerViewRef: MutableState<PlayerView?>,
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        // On API 30+ the video surface is prepared for release before the player goes away.
        val playerView = playerViewRef.value
        // The as? cast gives null when the view's surface is not a SurfaceView, which skips
        // straight to release.
        val surfaceView = playerView?.videoSurfaceView as? SurfaceView
        val surface = surfaceView?.holder?.surface
        if (surface != null && surface.isValid) {
            if (Build.VERSION.SDK_INT >= 31) {
                // A rate of 0 means the surface has no frame-rate preference; on API 31 and up,
                // the overload also takes the change strategy.
                surface.setFrameRate(0f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT, Surface.CHANGE_FRAME_RATE_ALWAYS)
            } else if (Build.VERSION.SDK_INT >= 30) {
                surface.setFrameRate(0f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT)
            }
        }
        // Runs whether or not a surface was found.
        player.release()
    }
}
