/*
 * Holds an activity and its lifecycle observer so a Compose effect's disposal can detach that
 * observer.
 */
package com.norteren.doevstream.tv.ui.home

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver

/**
 * Disposable that removes the HomeActivity lifecycle observer on dispose.
 */
class HomeActivityLifecycleDisposable(
    private val homeActivity: ComponentActivity,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Without removal, the activity's lifecycle keeps the observer and keeps delivering events
        // to it.
        homeActivity.lifecycle.removeObserver(observer)
    }
}
