/*
 * Effect cleanup that unregisters the lifecycle observer, then asks the view model to stop
 * playback.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class PlaybackDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val vm: IptvViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        vm.stopPlayback()
    }
}
