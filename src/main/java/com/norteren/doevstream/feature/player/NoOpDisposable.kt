/*
 * Disposable effect result whose dispose does nothing, for effects needing no cleanup.
 */
package com.norteren.doevstream.feature.player

import androidx.compose.runtime.DisposableEffectResult

internal class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
