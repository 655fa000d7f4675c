/*
 * Acts as a Compose DisposableEffect result whose cleanup undoes the screen's lifecycle hookup and
 * stops playback on the view model.
 */
package com.norteren.doevstream.feature.livetv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.norteren.doevstream.feature.livetv.LiveGuideViewModel

class LifecycleDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleObserver,
    private val vm: LiveGuideViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed first, so it gets no further lifecycle events while playback is
        // stopping.
        lifecycle.removeObserver(observer)
        vm.stopPlayback()
    }
}
