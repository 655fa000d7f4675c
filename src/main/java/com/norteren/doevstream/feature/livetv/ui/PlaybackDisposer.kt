package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.runtime.DisposableEffectResult
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel

// When the effect leaves composition, detach the lifecycle observer and stop
// playback.
fun playbackDisposer(
    lifecycle: androidx.lifecycle.Lifecycle,
    observer: androidx.lifecycle.LifecycleObserver,
    vm: LiveGuideViewModel,
) = object : DisposableEffectResult {
    // Compose calls this when the effect leaves composition or restarts on changed keys. Both
    // steps run each time.
    override fun dispose() {
        lifecycle.removeObserver(observer)
        vm.stopPlayback()
    }
}
