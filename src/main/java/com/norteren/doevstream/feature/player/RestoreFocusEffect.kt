package com.norteren.doevstream.feature.player

import unnamed.aq1

/** Runs [onRestoreFocus] when the effect is disposed. */
class RestoreFocusEffect(
    private val onRestoreFocus: () -> Unit,
) : aq1 {
    override fun dispose() {
        // Runs on every dispose; the effect itself holds no focus state.
        onRestoreFocus()
    }
}
