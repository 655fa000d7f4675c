/*
 * DisposableEffect result that removes the observer from the activity's lifecycle when the effect
 * is disposed.
 */
package com.norteren.doevstream.tv.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver

internal class LifecycleObserverDisposable(
    private val activity: ComponentActivity,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {

    override fun dispose() {
        activity.lifecycle.removeObserver(observer)
    }
}
