package com.norteren.doevstream.feature.player

import androidx.compose.runtime.DisposableEffectResult

/** Runs [onRestoreFocus] when the effect is disposed. */
class RestoreFocusEffect(
    private val onRestoreFocus: () -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        // Runs on every dispose; the effect itself holds no focus state.
        onRestoreFocus()
    }
}
