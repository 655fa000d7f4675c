package com.norteren.doevstream.feature.player

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.compose.runtime.DisposableEffectResult

/** Detaches [observer] from [lifecycleOwner]'s Lifecycle when the effect is disposed. */
class LifecycleObserverEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Removing the observer on dispose stops it receiving lifecycle events after the effect
        // ends.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
