/*
 * Disposal result for a DisposableEffect that unregisters a lifecycle observer and stops playback.
 */
package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

private class LifecycleDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val vm: IptvViewModel,
) : DisposableEffectResult {

    override fun dispose() {
        lifecycle.removeObserver(observer)
        // Playback therefore ends whenever the effect leaves composition or restarts.
        vm.stopPlayback()
    }
}
