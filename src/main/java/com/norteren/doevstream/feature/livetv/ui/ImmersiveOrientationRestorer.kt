/*
 * When the effect is disposed, puts back the saved requested orientation.
 */
package com.norteren.doevstream.feature.livetv.ui

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult

class ImmersiveOrientationRestorer(
    private val landscape: Boolean,
    private val before: Int?,
    private val activity: Activity,
) : DisposableEffectResult {
    override fun dispose() {
        // It is restored only if landscape was forced and a prior value exists.
        if (landscape) before?.let { activity.requestedOrientation = it }
    }
}
