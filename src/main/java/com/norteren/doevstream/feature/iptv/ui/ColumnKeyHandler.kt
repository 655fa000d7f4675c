package com.norteren.doevstream.feature.iptv.ui

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import com.norteren.doevstream.feature.livetv.LiveExtensionHost

/** Teclado da coluna 1: D-pad ↑ sai para o host no índice 0; D-pad → vai para col-2 (ou para o host se marksSelected). */
private class ColumnKeyHandler(
    private val index: Int,
    private val host: LiveExtensionHost,
    private val marksSelected: Boolean,
    private val col2FR: FocusRequester,
) : (Key) -> Boolean {
    override fun invoke(k: Key): Boolean = when {
        k == Key.DirectionRight -> {
            val fr =
                if (marksSelected) host.entryFocusRequester
                else col2FR
            // Focus request can throw if the target is not attached; Right is still consumed.
            try {
                fr.requestFocus()
            } catch (_: Throwable) {
            }
            true
        }

        // Only the first row hands Up to the host; other keys return false for default handling.
        k == Key.DirectionUp && index == 0 -> { host.onExitUp(); true }

        else -> false
    }
}
